package com.garvatia.liner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the privacy settings page (extra "url") over a background colour (extra "color"). When the
 * page sends the player to a link carrying an opt_out parameter, the activity closes with
 * RESULT_OK and the boolean extra "opt_out"; going back closes it without a result.
 */
public class PrivacySettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setBackgroundColor(getIntent().getIntExtra("color", 0));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String optOut = Uri.parse(url).getQueryParameter("opt_out");
                if (optOut == null) return false;
                setResult(RESULT_OK, new Intent().putExtra("opt_out", Boolean.parseBoolean(optOut) || optOut.equals("1")));
                finish();
                return true;
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) webView.loadUrl(url);
    }
}
