// Stand-in for the JS bridge library's CompletionHandler (DSBridge is not served by a registry):
// only the members this app calls.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
