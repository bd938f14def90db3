package ad.core;

import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Tells the ad's web view, through the measurement bridge's JavaScript, when the app goes to the
 * foreground or the background. Ad views that are no web view are not told.
 */
public class AdSessionStatePublisher {
    private WeakReference<WebView> webView = new WeakReference<>(null);

    void setAdView(View view) {
        webView = new WeakReference<>(view instanceof WebView ? (WebView) view : null);
    }

    public void onForegroundChanged(boolean foreground) {
        WebView view = webView.get();
        if (view == null) return;
        view.evaluateJavascript("omidBridge.setState('" + (foreground ? "foregrounded" : "backgrounded") + "')", null);
    }
}
