/*
 * Turns JavaScript on for the given WebView if it is off, then hands the view to the base setup.
 */
package ad.core;

import android.webkit.WebView;

public class WebViewJsEnabler extends BaseWebViewSetup {

    public WebViewJsEnabler(WebView webView) {
        if (webView != null) {
            if (!webView.getSettings().getJavaScriptEnabled()) {
                webView.getSettings().setJavaScriptEnabled(true);
            }
        }
        // This runs even when webView is null, so bindWebView receives whatever was passed in.
        bindWebView(webView);
    }
}
