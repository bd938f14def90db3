/*
 * Exposes an ad web view to MRAID-style JavaScript. The @JavascriptInterface methods answer page
 * queries with JSON strings and turn page actions into events posted to the view. One
 * PositionCalculator, shared by every method, holds the screen, root, view and default rectangles.
 * notifyReady records the default rectangle once, and updatePositions refreshes the other
 * rectangles and pushes them to the MraidController through syncState. Queries return "{}", or
 * null for the placement type, when the view, context or needed data is missing or any step
 * throws.
 */
package ad.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.dravavo.widget.DravaVoWebView;

import org.json.JSONObject;

public class MraidBridge implements MraidInterface {
    final PositionCalculator positions;
    private Context context;
    private DravaVoWebView webView;
    private MraidController listener;

    public MraidBridge(Context context, DravaVoWebView webView, MraidController l) {
        this.context = context;
        this.webView = webView;
        this.listener = l;
        this.positions = new PositionCalculator(context);
    }

    /**
     * JavaScript interface calls arrive off the UI thread, so dispatch is posted to the web view's
     * queue. A failure to post drops the event silently.
     */
    private void fireEvent(StringPair event) {
        if (webView == null) return;
        try {
            webView.post(new EventDispatchTask(webView, listener, event));
        } catch (Exception ignored) {
        }
    }

    public void notifyReady() {
        try {
            if (webView == null || positions == null) return;
            // A stored default rectangle means readiness was already announced, so later calls do
            // nothing and ready fires only once.
            if (positions.getDefaultRect() != null) return;

            Rect defRect = new Rect();
            // The web view's visible rectangle at this moment becomes the default position that
            // getDefaultPosition reports to the page.
            webView.getGlobalVisibleRect(defRect);
            positions.setDefaultRect(defRect);

            // Features, state and viewability are pushed before fireReady, so they are already in
            // place when the ready event goes out.
            if (listener != null) {
                listener.setSupportedFeatures(MraidFeatures.getSupportedFeatures());
                listener.setState("default");
                listener.setViewable(true);
                listener.fireReady();
            }
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
        }
    }

    @Override
    @JavascriptInterface
    public void close() {
        // close and unload both queue their event first and then ask the web view to close the ad.
        fireEvent(new StringPair("close", null));
        if (webView != null) {
            webView.closeAd();
        }
    }

    @Override
    @JavascriptInterface
    public void createCalendarEvent(String eventJSON) {
        // Calendar, open and storePicture requests are each reported to the web view as an ad
        // click with the raw payload, and only then is the event queued.
        if (webView != null) {
            webView.onAdClick(eventJSON);
        }
        fireEvent(new StringPair("createCalendarEvent", eventJSON));
    }

    public void releaseListener() {
        // Errors from release are swallowed so teardown carries on.
        try {
            if (listener != null) {
                listener.release();
            }
        } catch (Exception ignored) {
        }
    }

    public void updatePositions() {
        if (webView == null) return;
        try {
            Context ctx = context;
            if (ctx != null) {
                DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
                positions.setScreenSize(metrics.widthPixels, metrics.heightPixels);
            }

            // The loc array is reused. The root view fills it first, then it is overwritten with
            // the web view's screen position, which is stored as both the view position and the
            // default position.
            int[] loc = new int[2];
            View rootView = webView.getRootView();
            if (rootView != null) {
                rootView.getLocationOnScreen(loc);
                positions.setRootPosition(loc[0], loc[1], rootView.getWidth(), rootView.getHeight());
            }

            webView.getLocationOnScreen(loc);
            positions.setViewPosition(loc[0], loc[1], webView.getWidth(), webView.getHeight());
            positions.setDefaultPosition(loc[0], loc[1], webView.getWidth(), webView.getHeight());

            syncState();
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
        }
    }

    @Override
    @JavascriptInterface
    public void expand() {
        // A bare expand is forwarded with a null url.
        expand(null);
    }

    @Override
    @JavascriptInterface
    public void expand(String url) {
        fireEvent(new StringPair("expand", url));
    }

    public void setViewable(boolean viewable) {
        if (listener == null) return;
        try {
            listener.setViewable(viewable);
            // Becoming non-viewable also clears any expansion by passing null to resetExpansion.
            if (!viewable) {
                listener.resetExpansion(null);
            }
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
        }
    }

    @Override
    @JavascriptInterface
    public String getCurrentAppOrientation() {
        Context ctx = context;
        if (ctx == null) return "{}";
        try {
            Configuration config = ctx.getResources().getConfiguration();
            int orientation = config.orientation;
            JSONObject json = new JSONObject();
            // Orientation values 1 and 2 are the Configuration portrait and landscape constants.
            // Any other value leaves the key out.
            if (orientation == 1) {
                json.put("orientation", "portrait");
            } else if (orientation == 2) {
                json.put("orientation", "landscape");
            }
            // locked is true exactly when the accelerometer_rotation system setting reads 1, with
            // 0 used when the setting is unset. For example, portrait with the setting at 0 gives
            // {"orientation":"portrait","locked":false}.
            int rotationLock = Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation", 0);
            json.put("locked", rotationLock == 1);
            return json.toString();
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
            return "{}";
        }
    }

    @Override
    @JavascriptInterface
    public String getCurrentPosition() {
        JSONObject json = new JSONObject();
        if (webView == null || positions == null) return "{}";
        try {
            Rect visibleRect = new Rect();
            webView.getGlobalVisibleRect(visibleRect);
            // Pixels are divided by density, and width is the difference of the scaled edges,
            // truncated. For example, density 2.0, left 101 and right 700 give x (int)50.5=50 and
            // width (int)(350-50.5)=299.
            float density = positions.getDensity();
            json.put("x", (int) (visibleRect.left / density));
            json.put("y", (int) (visibleRect.top / density));
            json.put("width", (int) (visibleRect.right / density - visibleRect.left / density));
            json.put("height", (int) (visibleRect.bottom / density - visibleRect.top / density));
            return json.toString();
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
            return "{}";
        }
    }

    @Override
    @JavascriptInterface
    public String getDefaultPosition() {
        JSONObject json = new JSONObject();
        try {
            // If no default rectangle has been stored yet and getDefaultRect yields null, the
            // dereference throws and the catch returns "{}". The density conversion matches
            // getCurrentPosition.
            Rect defRect = positions.getDefaultRect();
            float density = positions.getDensity();
            json.put("x", (int) (defRect.left / density));
            json.put("y", (int) (defRect.top / density));
            json.put("width", (int) (defRect.right / density - defRect.left / density));
            json.put("height", (int) (defRect.bottom / density - defRect.top / density));
            return json.toString();
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
            return "{}";
        }
    }

    @Override
    @JavascriptInterface
    public String getLocation() {
        // Location comes from static AppInfo fields, and both must be present or the page gets
        // "{}".
        Double lat = AppInfo.latitude;
        Double lon = AppInfo.longitude;
        if (lat == null || lon == null) return "{}";
        JSONObject json = new JSONObject();
        try {
            json.put("lat", lat.doubleValue());
            json.put("lon", lon.doubleValue());
            return json.toString();
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
            return "{}";
        }
    }

    @Override
    @JavascriptInterface
    public String getMaxSize() {
        JSONObject json = new JSONObject();
        try {
            // Width and height are passed through in whatever units PositionCalculator holds,
            // without the density division used by the position queries.
            Rect maxSize = positions.getMaxSize();
            json.put("width", maxSize.width());
            json.put("height", maxSize.height());
            return json.toString();
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
            return "{}";
        }
    }

    @Override
    @JavascriptInterface
    public String getPlacementType() {
        if (webView == null) return null;
        // Ad type 3 maps to interstitial and 1 to inline. Any other type, or a missing web view,
        // returns null to the page.
        int adType = webView.getAdType();
        if (adType == 3) {
            return "interstitial";
        }
        if (adType == 1) {
            return "inline";
        }
        return null;
    }

    @Override
    @JavascriptInterface
    public String getScreenSize() {
        try {
            Context ctx = context;
            if (ctx == null) return "{}";
            JSONObject json = new JSONObject();
            // Reports raw pixel counts from the display metrics, unlike the density-scaled
            // position queries.
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            json.put("width", metrics.widthPixels);
            json.put("height", metrics.heightPixels);
            return json.toString();
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
            return "{}";
        }
    }

    protected void syncState() {
        if (listener == null) return;
        try {
            // The current rectangle is read and written back before the controller calls. That
            // same rectangle is sent as the max size, and the placement rectangle is sent twice,
            // as placement rect and as placement bounds.
            Rect rect = positions.getCurrentRect();
            positions.setCurrentRect(rect);
            listener.setViewportState(positions.getViewportState());
            listener.setMaxSize(rect);
            listener.setPlacementRect(positions.getPlacementRect());
            listener.setDefaultState(positions.getDefaultState());
            listener.setPlacementBounds(positions.getPlacementRect());
        } catch (Exception e) {
            LogUtils.error(LogConfig.LogCategory.MARK, "AlxMraidJSInterface", e);
        }
    }

    @Override
    @JavascriptInterface
    public void onOrientationPropertiesChanged(String props) {
        fireEvent(new StringPair("orientationchange", props));
    }

    @Override
    @JavascriptInterface
    public void open(String url) {
        if (webView != null) {
            webView.onAdClick(url);
        }
        fireEvent(new StringPair("open", url));
    }

    @Override
    @JavascriptInterface
    public void playVideo(String url) {
        fireEvent(new StringPair("playVideo", url));
    }

    @Override
    @JavascriptInterface
    public void storePicture(String url) {
        if (webView != null) {
            webView.onAdClick(url);
        }
        fireEvent(new StringPair("storePicture", url));
    }

    @Override
    @JavascriptInterface
    public boolean supports(String feature) {
        // MraidFeatures decides support from the context, which is null after detachContext.
        return MraidFeatures.isFeatureSupported(context, feature);
    }

    public void detachContext() {
        try {
            // Afterwards the orientation and screen-size queries return "{}", and updatePositions
            // skips the screen size.
            context = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    @JavascriptInterface
    public void unload() {
        fireEvent(new StringPair("unload", null));
        if (webView != null) {
            webView.closeAd();
        }
    }
}
