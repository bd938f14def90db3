/*
 * Groups one static notify method per interstitial ad event, each taking a listener named
 * loadListener and the interstitial. Dismissed and closed have separate methods. Every body is
 * empty, so a call returns at once without touching either argument.
 */
package app.ads.fivead;

import androidx.annotation.NonNull;

import com.elvovia.ad.FiveAdInterstitial;
import com.elvovia.ad.FiveAdInterstitialEventListener;

public final class InterstitialEvents {
    public static void notifyLoaded(FiveAdInterstitialEventListener loadListener, @NonNull FiveAdInterstitial fiveAdInterstitial) {}

    public static void notifyFailed(FiveAdInterstitialEventListener loadListener, @NonNull FiveAdInterstitial fiveAdInterstitial) {}

    public static void notifyDismissed(FiveAdInterstitialEventListener loadListener, @NonNull FiveAdInterstitial fiveAdInterstitial) {}

    public static void notifyClicked(FiveAdInterstitialEventListener loadListener, @NonNull FiveAdInterstitial fiveAdInterstitial) {}

    public static void notifyImpression(FiveAdInterstitialEventListener loadListener, @NonNull FiveAdInterstitial fiveAdInterstitial) {}

    public static void notifyStarted(FiveAdInterstitialEventListener loadListener, @NonNull FiveAdInterstitial fiveAdInterstitial) {}

    public static void notifyClosed(FiveAdInterstitialEventListener loadListener, @NonNull FiveAdInterstitial fiveAdInterstitial) {}
}
