/*
 * Shows a full-screen WebView that loads the "redirectUrl" intent extra, or the home_url string
 * resource when that extra is absent, and keeps the default shared preferences in a static field
 * reachable outside the activity.
 */
package com.elrizo.xorder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

public class MainActivity extends Activity {

    static SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        WebView webView = new WebView(this);
        setContentView(webView);

        String redirectUrl = getIntent().getStringExtra("redirectUrl");
        webView.loadUrl(redirectUrl != null ? redirectUrl : getString(R.string.home_url));
    }
}
