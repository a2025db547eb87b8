/*
 * Opens ProtocolWebViewActivity with each protocolType extra, or with none, and checks the title
 * it sets and, for type 2, the URL its webtest WebView loads; a missing extra gives the same title
 * as type 1. Clicking webClose must finish the activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.Buildworldgames.Buildworldgames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolWebViewActivityTest {
    private static ProtocolWebViewActivity open(Integer type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolWebViewActivity.class);
        // A null type leaves the extra unset, so the activity uses its default.
        if (type != null) {
            intent.putExtra("protocolType", type);
        }
        return Robolectric.buildActivity(ProtocolWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void eachTypeShowsItsPageAndCloseFinishes() {
        ProtocolWebViewActivity privacy = open(2);
        assertEquals("隐私政策", privacy.getTitle().toString());
        assertEquals("http://www.app-policy.example/private.html",
                shadowOf((WebView) privacy.findViewById(R.id.webtest)).getLastLoadedUrl());
        assertEquals("用户协议", open(null).getTitle().toString());
        assertEquals("用户协议", open(1).getTitle().toString());
        assertEquals("联系我们", open(3).getTitle().toString());

        privacy.findViewById(R.id.webClose).performClick();
        assertTrue(privacy.isFinishing());
    }
}
