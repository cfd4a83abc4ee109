/*
 * Shows a web page chosen by another screen. On back it starts the screen that chose the page,
 * rather than only popping this one. Both the page and that screen come from static fields of
 * MyApplication, which the caller must set before it starts this activity.
 */
package com.obvalix.spacesage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at MyApplication.selectedUrl; back returns to MyApplication.returnTarget.
 */
public class SourceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(MyApplication.selectedUrl);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MyApplication.returnTarget));
        // finish removes this screen, so the started target replaces it on the back stack.
        finish();
    }
}
