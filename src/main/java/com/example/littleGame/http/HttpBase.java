/*
 * Gives the server's endpoints one transport and a few shared helpers. post builds the URL from
 * the server_url resource, runs the request on a single background thread and hands the parsed
 * answer or the error back on the main thread. Named callbacks are kept per name and fired through
 * dispatchedRegisterCallback. The game list is cached in one file in the app's files directory.
 * The show/hide helpers turn the time since the previous mark into log payloads, and subclasses
 * such as MainHttp supply the endpoints themselves.
 */
package com.example.littleGame.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.Buildworldgames.Buildworldgames.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.UUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wendu.dsbridge.CompletionHandler;

/**
 * The requests to the game's server and what they share: the transport, the login retries, the
 * named callbacks, the game list cache and the show/hide log payloads.
 */
public abstract class HttpBase {
    protected static final int MAX_RECONNECT_COUNT = 3;
    protected int reconnect = 0;
    protected boolean isAndroidLoginFail = false;
    /** Told with null once the login has failed and every retry with it. */
    public LoginFailCallback LoginFailCallback;
    /**
     * Callbacks per name, in registration order; a name gets its list on first registration.
     */
    private final Map<String, List<LoginFailCallback>> registeredCallbacks = new HashMap<>();
    /**
     * One worker thread, so posts run one at a time in the order they were made, and a slow
     * request delays every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Start of the current show/hide span; the first span is measured from when this object was
     * made.
     */
    private long showHideTime = System.currentTimeMillis();

    public interface LoginFailCallback {
        void onData(Object data);
    }

    public abstract void androidLogin(HttpResponseCall call);

    public abstract void allYYGamedata(HttpResponseCall callback);

    public abstract void onPause(GameUtil util);

    public abstract void sendCollectInfo(String appId);

    public abstract void rechrgeInfo(HttpResponseCall call);

    public abstract void rechrgeInfo(HttpResponseCall call, int mydataVersion);

    public abstract void payLogic_other_google(String product_id, CompletionHandler<String> resultCall, Activity activity);

    public abstract void useCoin(int use_coin, HttpResponseCall call);

    public abstract void useCoin(JSONObject params, HttpResponseCall call);

    public abstract void findUserBack(HttpResponseCall call);

    public abstract void requstPayResult(String order_id, String token);

    public abstract void add_navigate_click(int to_app_id, int type, int show_type);

    public abstract void onSubGameShow(String data);

    public abstract void onSubGameHide(String data);

    public abstract void onSubGameHide();

    public abstract void updateUserInfo(String registration_token);

    public abstract void updateUserInfo(String key, String value);

    public abstract void sendRequstErrInfo(String path, String info);

    public abstract void requestRedemptionCode(String code, HttpResponseCall call);

    public abstract void commonHttpRequst(JSONObject data, HttpResponseCall call);

    /**
     * POSTs the JSON body to the server's path off the main thread, then hands the parsed answer
     * (null for an empty one) or the failure to call on the main thread. call may be null.
     */
    public void post(final String path, final String body, final HttpResponseCall call) {
        // The path is appended to server_url with nothing in between, as
        // "/api.php?act=add_custom_event" is by AnalyticsHaiwi.
        final String url = MyApplication.getContext().getString(R.string.server_url) + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object response = null;
                Exception error = null;
                // Any exception is captured rather than thrown, including the IOException for a
                // bad status and a parse failure, so the worker thread survives and the caller
                // hears of it through onError.
                try {
                    response = request(url, body);
                } catch (Exception e) {
                    error = e;
                }
                final Object finalResponse = response;
                final Exception finalError = error;
                // Results come back through the main looper, so callbacks may touch views; the
                // null check runs there too, so a request without a callback still goes out but
                // its outcome is dropped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (call == null) {
                            return;
                        }
                        if (finalError != null) {
                            call.onError(finalError);
                        } else {
                            call.onResponse(finalResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends one POST and returns the parsed body; the connection is disconnected in every case,
     * including when the status check throws.
     */
    private static Object request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connect and read each time out after 10 seconds, which reaches the caller as an
            // IOException through onError.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success; any other status, even another 2xx, becomes an
            // IOException naming the code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String text;
            try (InputStream in = connection.getInputStream()) {
                text = readAll(in);
            }
            // A body that is empty or only whitespace yields null rather than a parse error;
            // otherwise JSON.parse gives a JSONObject, a JSONArray or a plain value, depending on
            // the text.
            return text.trim().isEmpty() ? null : JSON.parse(text);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Collects the whole stream before decoding, so a UTF-8 character split across two 8192-byte
     * reads still decodes correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Registering the same callback twice makes it fire twice on each dispatch.
     */
    public void registerCallback(String name, LoginFailCallback callback) {
        List<LoginFailCallback> callbacks = registeredCallbacks.get(name);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            registeredCallbacks.put(name, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * Calls every callback of name with data in registration order; a name nobody registered is
     * ignored.
     */
    protected void dispatchedRegisterCallback(String name, Object data) {
        List<LoginFailCallback> callbacks = registeredCallbacks.get(name);
        if (callbacks != null) {
            // Iterates over a copy, so a callback that registers another under the same name does
            // not break the loop; the new one first fires on the next dispatch.
            for (LoginFailCallback callback : new ArrayList<>(callbacks)) {
                callback.onData(data);
            }
        }
    }

    /**
     * One fixed file in the app's private files directory, shared by the write and the read.
     */
    private File gameListCacheFile() {
        return new File(PersistenceData.getInstance().getContext().getFilesDir(), "game_list_cache.json");
    }

    protected void writeGameListCache(String content) {
        // Overwrites the whole file; a write error is swallowed and the caller is not told.
        try (OutputStream out = new FileOutputStream(gameListCacheFile())) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /** The last game list the server sent, or "" when none is cached. */
    protected String readGameListCache() {
        // Any read error also comes back as "", so callers cannot tell it from an empty cache.
        try (InputStream in = new FileInputStream(gameListCacheFile())) {
            return readAll(in);
        } catch (IOException e) {
            return "";
        }
    }

    /** Whole seconds since the last show or hide mark; the mark moves to now. */
    protected int getStayorleaveSecond() {
        long now = System.currentTimeMillis();
        // Truncates toward zero: with the mark at 10,000 ms and now at 12,500 ms, this returns 2
        // and moves the mark to 12,500, so the 500 ms remainder is dropped rather than carried
        // into the next span.
        int seconds = (int) ((now - showHideTime) / 1000);
        showHideTime = now;
        return seconds;
    }

    /** The log payload of a page shown or hidden; the stay is held in milliseconds. */
    protected String getOnShowHideData(String act, int seconds, GameUtil util) {
        JSONObject data = new JSONObject();
        data.put("act", act);
        data.put("app_id", "764");
        data.put("version", "1.0.27");
        // userid is read from UUtils at call time, so it is whatever the last accepted login set.
        data.put("userid", UUtils._openid);
        data.put("page", util.getAppId());
        // Seconds times 1000 as a long: a stay of 2 seconds is sent as 2000.
        data.put("stayorleave_second", seconds * 1000L);
        data.put("api_version", 3);
        return data.toJSONString();
    }

    /** The log payload of a game shown or hidden: the page's, with the game's name and kind. */
    protected String getOnShowHideGameData(String act, GameUtil util, int seconds) {
        // Builds the page payload and parses it back, so both payloads share every key; the game
        // payload then adds the app id again as the game name, and is_h5 as 1 or 0.
        JSONObject data = JSON.parseObject(getOnShowHideData(act, seconds, util));
        data.put("yy_game_name", util.getAppId());
        data.put("is_h5", util.isH5Game() ? 1 : 0);
        return data.toJSONString();
    }
}
