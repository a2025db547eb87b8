/*
 * Shows one of three documents in a WebView, chosen by the integer extra "protocolType", and sets
 * a matching window title. A close view finishes the activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.Buildworldgames.Buildworldgames.R;

public class ProtocolWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_webview_activity);
        WebView webView = findViewById(R.id.webtest);
        findViewById(R.id.webClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this activity from the back stack, so the user returns to the
                // screen that started it.
                ProtocolWebViewActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        // A missing extra defaults to 1, so the first branch is taken. Any value other than 1 or
        // 2, such as 0 or 3, falls to the last branch.
        int type = intent.getIntExtra("protocolType", 1);
        if (type == 1){
            webView.loadUrl("");
            setTitle("用户协议");
        }else if(type == 2){
            webView.loadUrl("http://www.app-policy.example/private.html");
            setTitle("隐私政策");
        }else{
            webView.loadUrl("");
            setTitle("联系我们");
        }

    }
}
