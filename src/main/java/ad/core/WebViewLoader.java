/*
 * Builds a JavaScript-enabled WebView that exposes verification resources to scripts through a
 * named message bridge. start runs the base start and then load. load creates the view, applies
 * the base setup, attaches the bridge, registers each resource URL under its map key and records
 * the start time. handle copies the session's resources into a JSON object and passes them to the
 * three-argument handle. release destroys the view on a Handler after a delay based on how long
 * ago load ran.
 */
package ad.core;

import android.os.Handler;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WebViewLoader extends BaseWebViewSetup {

    private final Map<String, VerificationResource> sources;
    private final String bridgeName;

    private Long startTime = null;
    private WebView webView;


    public WebViewLoader(final Map<String, VerificationResource> resources, final String name) {
        this.sources = resources;
        this.bridgeName = name;
    }


    @Override
    public void handle(final AdSessionImpl ad, final AdSession adSession) {
        final JSONObject resources = new JSONObject();

        // do last-minute field population
        final Map<String, VerificationResource> sources = adSession.getVerificationResources();
        for (final String key : sources.keySet()) {
            JsonUtils.put(resources, key, sources.get(key));
        }

        handle(ad, adSession, resources);
    }


    void load() {
        // create webView
        webView = new WebView(AppContextHolder.getInstance().getContext());
        webView.getSettings().setJavaScriptEnabled(true);

        // configure for js
        setupWebView(webView);

        // attach message bridge
        WebBridge.getInstance().attach(webView, bridgeName);

        // add foundational resources
        for (final String name : sources.keySet()) {
            final VerificationResource resource = sources.get(name);
            final String url = resource.getUrl().toExternalForm();
            WebBridge.getInstance().addInterface(webView, url, name);
        }

        // release reads this value as nanoseconds.
        startTime = Clock.now();
    }


    @Override
    public void release() {
        super.release();

        // wait at least 2 seconds
        long delay = 4000;
        final long time = startTime == null ? 4000 : TimeUnit.MILLISECONDS.convert(Clock.now() - startTime, TimeUnit.NANOSECONDS);
        // For example, a view loaded 1500 ms ago gives max(4000 - 1500, 2000) = 2500 ms. After 2 s
        // or more the floor gives 2000 ms, and if load never ran, time is 4000 and the delay is
        // 2000 ms.
        delay = Math.max(delay - time, 2000);

        // keep the reference for the delayed cleanup
        final WebView webView = this.webView;

        // schedule cleanup
        new Handler().postDelayed(new Runnable() {
            private final WebView view = webView;


            @Override
            public void run() {
                if (view != null) {
                    view.destroy();
                }
            }
        }, delay);

        // The pending runnable now holds the only reference this loader had to the view.
        this.webView = null;
    }


    @Override
    public void start() {
        super.start();

        // start load
        load();
    }
}
