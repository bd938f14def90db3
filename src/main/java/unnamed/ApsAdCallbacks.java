/*
 * Static handlers for the closed, expanded, failed and opened events. Each takes the listener and
 * the ad and leaves both untouched, so routing an event here has no side effects.
 */
package unnamed;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.listeners.ApsAdListener;

// No-op callbacks.
public final class ApsAdCallbacks {

    public static void onAdClosed(ApsAdListener listener, ApsAd ad) {}

    public static void onAdExpanded(ApsAdListener listener, ApsAd ad) {}

    public static void onAdFailed(ApsAdListener listener, ApsAd ad) {}

    public static void onAdOpened(ApsAdListener listener, ApsAd ad) {}
}
