/*
 * Adapts the AdsBridge contract to the static FAdsAdmob API, so the rest of the ad controller can
 * drive banners, interstitials, rewarded ads, consent and revenue queries through one provider
 * object. Query methods check MediationSupport.isAdmobAvailable() first and return a fixed
 * fallback when it is false, while command methods call FAdsAdmob inside a try block that only
 * logs failures. Callbacks flow the other way: setListener records a FadsProxyDelegate and
 * registers the single inner admobListener with FAdsAdmob. That listener forwards most events to
 * the delegate through invokeDelegate, but sends the immediate analytics events straight to
 * AnalyticsReporter.
 */
package com.lanbezo.fadscontroler;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbezo.admobmediation.FAdsAdmob;
import com.lanbezo.admobmediation.FAdsAdmobMediationListener;

import java.util.HashMap;

import analytics.AnalyticsReporter;
import app.ads2.AdsBridge;
import app.ads2.MediationSupport;

public class AdmobProxy extends AdsBridge {
    /**
     * Receives the forwarded ad callbacks. It stays null until setListener is called, and while it
     * is null every callback routed through invokeDelegate is silently dropped.
     */
    @Nullable
    private FadsProxyDelegate proxyDelegate = null;

    @Override
    public boolean isInit() {
        return FAdsAdmob.isInit();
    }

    @Override
    public int getProviderId() {
        return 4;
    }

    @Override
    public boolean isTablet(Activity activity) {
        if (MediationSupport.isAdmobAvailable()) {
            return FAdsAdmob.isTabletScreen(activity);
        }
        return false;
    }

    @Override
    public int getBannerHeight(Activity activity) {
        if (MediationSupport.isAdmobAvailable()) {
            return FAdsAdmob.fAdsApplyBannerHeight(activity);
        }
        return isTablet(activity) ? 90 : 50;
    }

    @Override
    public boolean isBannerAdaptive() {
        if (MediationSupport.isAdmobAvailable()) {
            return FAdsAdmob.fAdsIsBannerAdaptive();
        }
        return false;
    }

    @Override
    public void setCcpa(Activity activity, boolean uspString, boolean lspaConfig) {
        // Catching Throwable rather than Exception also absorbs Errors, such as a linkage error
        // raised from FAdsAdmob. The failure is only logged and the method returns normally, so
        // the caller cannot tell the call failed.
        try {
            FAdsAdmob.setCCPA(activity, uspString, lspaConfig);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setTestMode(boolean testMode) {
    }

    @Override
    public double getLtvRevenue(Activity activity) {
        // Unlike the guarded queries, this call has neither an availability check nor a try block,
        // so anything FAdsAdmob throws reaches the caller.
        return FAdsAdmob.getLTVRevenue(activity);
    }

    @Override
    public void grantConsent(Activity activity, boolean grant) {
        try {
            FAdsAdmob.grantConsent(activity, grant);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void applyBannerBackground(int color) {
        if (MediationSupport.isAdmobAvailable()) {
            FAdsAdmob.fadsApplyBannerBackground(color);
        }
    }

    @Override
    public void setDayFromInstall(Activity activity, int day) {
        // Only the day count is passed on; the activity argument is not used.
        FAdsAdmob.fadsSetDayFromInstall(day);
    }

    @Override
    public String getLogStackTrace() {
        if (MediationSupport.isAdmobAvailable()) {
            return FAdsAdmob.getLogStackTrace();
        }
        return "";
    }

    @Override
    public void setAdjustEventToken(String key, String value) {
        if (MediationSupport.isAdmobAvailable()) {
            FAdsAdmob.setAdjustEventToken(key, value);
        }
    }

    @Override
    public void setAdjustInitialized(boolean value) {
        if (MediationSupport.isAdmobAvailable()) {
            FAdsAdmob.setAdjustInitialized(value);
        }
    }

    @Override
    public void showBanner(Activity activity, String gravity, String unitId) {
        try {
            FAdsAdmob.bannerShow(activity, gravity, unitId);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setTablet(boolean enabled) {
        try {
            FAdsAdmob.setTablet(enabled);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setLog(boolean enabled) {
        try {
            FAdsAdmob.setLog(enabled);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setVerbose(boolean enabled) {
    }

    @Override
    public void hideBanner() {
        try {
            FAdsAdmob.bannerHide();
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void setUserId(String userId) {
        try {
            FAdsAdmob.fadsSetUserId(userId);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void enableBanner(Activity activity, boolean enabled) {
        try {
            FAdsAdmob.fadsEnableBanner(activity, enabled);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void enableInterstitial(Activity activity, boolean enabled) {
        try {
            FAdsAdmob.fadsEnableInterstitial(activity, enabled);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void enableRewarded(Activity activity, boolean enabled) {
        try {
            FAdsAdmob.fadsEnableRewarded(activity, enabled);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void showRewarded(String messageTag, String keyTag) {
        try {
            FAdsAdmob.rewardedShow(messageTag, keyTag);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void showInterstitial(String messageTag, String keyTag) {
        try {
            FAdsAdmob.interstitialShow(messageTag, keyTag);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public int getInterstitialReadyStatus(String keyTag) {
        if (MediationSupport.isAdmobAvailable()) {
            // keyTag is not passed to FAdsAdmob, so every tag gets the same interstitial status;
            // -1 is returned only when the library is unavailable.
            return FAdsAdmob.interstitialReadyStatus();
        }
        return -1;
    }

    @Override
    public int getRewardedReadyStatus() {
        if (MediationSupport.isAdmobAvailable()) {
            return FAdsAdmob.rewardedReadyStatus();
        }
        return -1;
    }

    @Override
    public String getConnectionName(Activity activity) {
        if (MediationSupport.isAdmobAvailable()) {
            return FAdsAdmob.getConnectionName(activity);
        }
        return "";
    }

    @Override
    public void setListener(@Nullable FadsProxyDelegate listener) {
        // The delegate is stored even when the library is unavailable. In that case it simply
        // never receives events, because admobListener is not registered.
        proxyDelegate = listener;
        if (MediationSupport.isAdmobAvailable()) {
            // The same admobListener instance is registered on every call. Passing a null delegate
            // leaves it registered; its events are then discarded by invokeDelegate.
            FAdsAdmob.setListener(admobListener);
        }
    }

    private void invokeDelegate(FadsProxy.ValueCallback<FadsProxyDelegate> action) {
        // The field is read once into a local, so a concurrent setListener(null) between the null
        // check and the call cannot cause a NullPointerException.
        FadsProxyDelegate current = proxyDelegate;
        if (current != null) {
            action.run(current);
        }
    }

    /**
     * The one listener handed to FAdsAdmob. Each override either relays the event to the current
     * delegate, possibly reshaping its arguments, or reports it directly to analytics.
     */
    private final FAdsAdmobMediationListener admobListener = new FAdsAdmobMediationListener() {
        // The initialization event is not forwarded to the delegate.
        @Override
        public void FAdsAdMobInitialized() {

        }

        @Override
        public void FAdsAdjustReporting(double value, String revenueCents, String adjustCurrency, String adUnitId) {
            invokeDelegate(listener -> listener.FAdsAdjustReporting(value, revenueCents, adjustCurrency, adUnitId));
        }

        @Override
        public void FAdsBannerPosition(@NonNull View adaptiveSize, int adPos, int pixels) {
            // The delegate additionally gets FadsProxy.isBannerOnTop(), which is read at the
            // moment the callback fires, not when the banner was shown.
            invokeDelegate(listener -> listener.FAdsBannerPosition(adaptiveSize, adPos, pixels, FadsProxy.isBannerOnTop()));
        }

        @Override
        public void FAdsEndedFullscreen() {
            invokeDelegate(FadsProxyDelegate::FAdsEndedFullscreen);
        }

        @Override
        public void FAdsEvent(String eventName, HashMap<String, String> params, int adType) {
            // Raw params are converted by EventParamsKt.mapEventParams with false as the last
            // argument before reaching the delegate; the immediate path below passes true instead.
            invokeDelegate(listener -> listener.FAdsEvent(eventName, EventParamsKt.mapEventParams(eventName, params, false), adType));
        }

        @Override
        public void FAdsEventImmediately(String eventWithMode, HashMap<String, String> valueAdsRefreshSettings, int adChangeTagId) {
            // The activity reference must be set before trackEvent. This path bypasses the
            // delegate, so these events are reported even when no delegate is registered.
            AnalyticsReporter.Companion.setActivity(FadsProxy.activityWeakReference());
            AnalyticsReporter.Companion.trackEvent(eventWithMode, EventParamsKt.mapEventParams(eventWithMode, valueAdsRefreshSettings, true));
        }

        @Override
        public void FAdsEventImmediatelyAdjust(String adUnitId, HashMap<String, String> adUnit, int adIndex) {
            // Only the unit id and map are reported; adIndex is ignored.
            AnalyticsReporter.Companion.trackAdjustEvent(adUnitId, adUnit);
        }

        @Override
        public void FAdsInterstitialReportingOverThreshold() {
            invokeDelegate(FadsProxyDelegate::FAdsInterstitialReportingOverThreshold);
        }

        @Override
        public void FAdsOnUpdateLTVRevenue(double revenueCents) {
            invokeDelegate(listener -> listener.FAdsOnUpdateLTVRevenue(revenueCents));
        }

        @Override
        public void FAdsShouldReward() {
            invokeDelegate(FadsProxyDelegate::FAdsShouldReward);
        }

        @Override
        public void FAdsStartedFullscreen() {
            invokeDelegate(FadsProxyDelegate::FAdsStartedFullscreen);
        }
    };
}
