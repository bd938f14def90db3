/*
 * Adapts the static FAdsApplovinMax API to AdsBridge, one library call per method. Queries are
 * guarded by MediationSupport.isApplovinAvailable() and fall back to an empty string, -1, false or
 * a fixed banner height when it reports false. Most actions instead wrap the call in a try/catch
 * on Throwable and log the message under the "Proxy_android" tag, so a missing or failing library
 * does not propagate to the caller. getLtvRevenue, setDayFromInstall and isInit call the library
 * with neither guard, and the class keeps no instance state.
 */
package app.ads2;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lanbezo.applovinmax.FAdsApplovinMax;
import com.lanbezo.fadscontroler.FadsProxy;
import com.lanbezo.fadscontroler.FadsProxyDelegate;

public class ApplovinMaxBridge extends AdsBridge {
    @Override
    public int getProviderId() {
        // Fixed id 3 for this bridge, while the CompositeAdBridge that wraps it reports 0.
        return 3;
    }

    @Override
    public String getConnectionName(Activity activity) {
        // The empty-string fallback matters to CompositeAdBridge, which skips adapters whose name
        // is empty and returns the first non-empty one.
        if (MediationSupport.isApplovinAvailable()) {
            return FAdsApplovinMax.getConnectionName(activity);
        }
        return "";
    }

    /**
     * Left empty, so the test-mode flag is not forwarded to the library.
     */
    @Override
    public void setTestMode(boolean testMode) {
    }

    @Override
    public String getLogStackTrace() {
        if (MediationSupport.isApplovinAvailable()) {
            return FAdsApplovinMax.getLogStackTrace();
        }
        return "";
    }

    @Override
    public void grantConsent(Activity activity, boolean navigateEEA) {
        try {
            FAdsApplovinMax.grantConsent(activity, navigateEEA);
        } catch (Throwable e) {
            // String.valueOf turns a null message into the text "null", so Log.e always receives a
            // non-null string.
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public int getInterstitialReadyStatus(String placement) {
        if (MediationSupport.isApplovinAvailable()) {
            return FAdsApplovinMax.interstitialReadyStatus(placement);
        }
        // -1 is the fallback code when MediationSupport reports the library unavailable.
        return -1;
    }

    @Override
    public int getRewardedReadyStatus() {
        if (MediationSupport.isApplovinAvailable()) {
            return FAdsApplovinMax.rewardedReadyStatus();
        }
        return -1;
    }

    @Override
    public double getLtvRevenue(Activity activity) {
        // Neither availability-checked nor wrapped, so any Throwable from the library reaches the
        // caller.
        return FAdsApplovinMax.getLTVRevenue(activity);
    }

    @Override
    public int getBannerHeight(Activity activity) {
        if (MediationSupport.isApplovinAvailable()) {
            return FAdsApplovinMax.fAdsApplyBannerHeight(activity);
        }
        // Reached only when the library is unavailable, and isTablet then also returns false for
        // the same reason, so this branch yields 50.
        return isTablet(activity) ? 90 : 50;
    }

    @Override
    public void setVerbose(boolean verbose) {
    }

    @Override
    public void showInterstitial(String location, String tag) {
        try {
            FAdsApplovinMax.interstitialShow(location, tag);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void showRewarded(String location, String tag) {
        try {
            FAdsApplovinMax.rewardedShow(location, tag);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }


    @Override
    public void setListener(@Nullable FadsProxyDelegate listener) {
        // The listener argument is not used; the library is given the shared
        // FadsProxy.fAdsApplovinMaxListener instead, and only when it is available.
        if (MediationSupport.isApplovinAvailable()) {
            FAdsApplovinMax.setListener(FadsProxy.fAdsApplovinMaxListener);
        }
    }

    @Override
    public void hideBanner() {
        try {
            FAdsApplovinMax.bannerHide();
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void enableInterstitial(Activity activity, boolean value) {
        try {
            FAdsApplovinMax.fadsEnableInterstitial(activity, value);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public boolean isBannerAdaptive() {
        if (MediationSupport.isApplovinAvailable()) {
            return FAdsApplovinMax.fAdsIsBannerAdaptive();
        }
        return false;
    }

    @Override
    public void setCcpa(Activity activity, boolean ccpaApplies, boolean optOutSale) {
        try {
            FAdsApplovinMax.setCCPA(activity, ccpaApplies, optOutSale);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setDayFromInstall(Activity activity, int day) {
        // Called without a guard or try/catch, unlike the show and enable methods, so a library
        // failure propagates.
        FAdsApplovinMax.fadsSetDayFromInstall(activity, day);
    }

    @Override
    public void showBanner(Activity activity, String location, String tag) {
        try {
            FAdsApplovinMax.bannerShow(activity, location, tag);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setAdjustEventToken(String eventName, String id) {
        if (MediationSupport.isApplovinAvailable()) {
            // Event tokens are forwarded only when the library is available and are otherwise
            // dropped without any log.
            FAdsApplovinMax.setAdjustEventToken(eventName, id);
        }
    }

    @Override
    public void setAdjustInitialized(boolean value) {
        if (MediationSupport.isApplovinAvailable()) {
            FAdsApplovinMax.setAdjustInitialized(value);
        }
    }

    @Override
    public void setTablet(boolean isTablet) {
        try {
            FAdsApplovinMax.setTablet(isTablet);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setLog(boolean log) {
        try {
            FAdsApplovinMax.setLog(log);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setUserId(String id) {
        try {
            FAdsApplovinMax.fadsSetUserId(id);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public boolean isTablet(Activity activity) {
        // Delegates tablet detection to the library, whereas CompositeAdBridge computes it itself
        // from smallestScreenWidthDp.
        if (MediationSupport.isApplovinAvailable()) {
            return FAdsApplovinMax.isTablet(activity);
        }
        return false;
    }

    @Override
    public void applyBannerBackground(int value) {
        if (MediationSupport.isApplovinAvailable()) {
            // The background value is passed through unchanged when available and ignored
            // otherwise.
            FAdsApplovinMax.fadsApplyBannerBackground(value);
        }
    }

    @Override
    public void enableRewarded(Activity activity, boolean value) {
        try {
            FAdsApplovinMax.fadsEnableRewarded(activity, value);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public boolean isInit() {
        // Unguarded like getLtvRevenue; CompositeAdBridge.isInit returns this value whenever this
        // bridge is its first adapter.
        return FAdsApplovinMax.isInit();
    }

    @Override
    public void enableBanner(Activity activity, boolean value) {
        try {
            FAdsApplovinMax.fadsEnableBanner(activity, value);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

}
