/*
 * Starts a local GameServer on the port taken from the app's server_url string. It then opens
 * either ProtocolWebViewActivity or DIYCollectionMall2 under Robolectric with native graphics,
 * chosen by the protocolType and index system properties. It steps the main looper until the
 * screen looks loaded, prints the visible view tree as indented text and renders the decor view
 * into a PNG. The server is stopped in a finally block, so a failure while opening, waiting or
 * saving still releases it.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Buildworldgames.Buildworldgames.R;

import gameserver.GameServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.cocos2dx.javascript.activitys.skin.DIYCollectionMall2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays Android's part. It runs the server stand-in at the app's server
 * setting, opens the mall (-Dindex=N opens its pager at theme N) or the protocol page
 * (-DprotocolType=N), prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Only the port of server_url is used, and Uri.getPort gives -1 when the URL names no
        // port.
        GameServer server = GameServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        try {
            String protocolType = System.getProperty("protocolType");
            String index = System.getProperty("index");
            // protocolType wins: when both properties are set, the protocol page opens and index
            // is still put on its intent.
            Class<? extends Activity> screen = protocolType != null ? ProtocolWebViewActivity.class : DIYCollectionMall2.class;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            if (protocolType != null) {
                // Integer.parseInt throws NumberFormatException for a non-numeric value, which
                // ends the run before any activity is built; the finally still stops the server.
                intent.putExtra("protocolType", Integer.parseInt(protocolType));
            }
            if (index != null) {
                intent.putExtra("index", Integer.parseInt(index));
            }
            // setup() drives create, start, post-create, resume and visible, so the window exists
            // to draw, though the server's data may still be on its way.
            Activity app = Robolectric.buildActivity(screen, intent).setup().get();
            // At most 100 passes, each sleeping 50 ms of real time for the server thread and
            // advancing the paused main looper 100 ms so posted callbacks run; after the last pass
            // the screen is captured whether or not loaded returned true.
            for (int i = 0; i < 100 && !loaded(app, index != null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== " + app.getTitle());
            print(app.getWindow().getDecorView(), "");
            View decor = app.getWindow().getDecorView();
            // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so
            // the decor view must already be laid out here.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and FileOutputStream
            // throws if the target directory does not exist.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A screen without the heji_home_list grid, such as the protocol page, counts as loaded at
     * once. For the mall it needs grid cells and non-empty mall_id_text, and when an index was
     * passed also a VISIBLE viewPager, since the pager is shown at that index only after the list
     * arrives.
     */
    private static boolean loaded(Activity activity, boolean pager) {
        RecyclerView grid = activity.findViewById(R.id.heji_home_list);
        TextView id = activity.findViewById(R.id.mall_id_text);
        return grid == null || (grid.getChildCount() > 0 && id.length() > 0
                && (!pager || activity.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE));
    }

    /**
     * Walks depth first and skips an invisible or gone view with its whole subtree. Children of a
     * RecyclerView get two more spaces of indent while other groups pass their own indent on, so
     * only grid cells appear nested under the grid header.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // The URL printed is the last one Robolectric's WebView shadow recorded as loaded, not
            // what the page rendered.
            System.out.println(indent + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof RecyclerView) {
            System.out.println(indent + "grid:");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), view instanceof RecyclerView ? indent + "  " : indent);
            }
        }
    }
}
