/*
 * JUnit rule that, before each test, replaces DataManager's static instance with a new one by
 * reflection, clears GoogleBilling's paid token and starts a GameServer on server_url's port;
 * after the test it stops the server. Tests may call stop and start in between to take the server
 * down or bring up a new one. await and idle drive Robolectric's paused main looper, where answers
 * from the server thread are delivered.
 */
package gameserver;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.Buildworldgames.Buildworldgames.R;
import com.example.littleGame.model.DataManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.pay.GoogleBilling;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the server stand-in at the app's server setting for each test, with the app's state as
 * in a new process.
 */
public class ServerRule extends ExternalResource {
    public GameServer server;

    @Override
    protected void before() throws Throwable {
        java.lang.reflect.Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Requires DataManager to declare a field named instance and a no-argument constructor.
        instance.set(null, instance.getType().getDeclaredConstructor().newInstance());
        GoogleBilling.setPaidToken(null);
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void start() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        server = GameServer.start(Uri.parse(url).getPort());
    }

    public void stop() {
        if (server != null) {
            server.stop();
            // Nulling server makes a second stop do nothing.
            server = null;
        }
    }

    /** Runs the main looper, 10 ms of its clock a step, until done holds; ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        // The condition is checked once more after the loop, so a pass that satisfied it at the
        // last moment does not throw.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
