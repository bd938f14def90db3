/*
 * Wraps one FAdsMediationController, held by a private singleton, in a static API. The listener,
 * show and hide calls, format enabling, consent, CCPA, user id, logging and setTablet are handed
 * to FAdsUtils.postOnHandler with the controller's handler; initialization, status queries and the
 * remaining setters call the controller directly on the caller's thread. All methods but
 * getConnectionName fetch the controller through getFAdsInstance, which creates it on first use.
 */
package com.lanbezo.admobmediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Public facade for the FAds AdMob mediation module: a static API over FAdsMediationController.
 */
public class FAdsAdmob {

    /**
     * Null until the first getFAdsInstance call; replaced rather than reset once its controller
     * reports destroyed.
     */
    private static FAdsAdmob instance;

    private final FAdsMediationController controller;

    private FAdsAdmob() {
        controller = new FAdsMediationController();
    }

    /**
     * A destroyed controller is replaced by a new one on the next call.
     */
    static FAdsMediationController getFAdsInstance() {
        // Example: after the controller is destroyed, the next call, even isInit(), builds a new
        // FAdsAdmob and returns a freshly constructed controller, so state held only by the old
        // one is not carried over.
        if (instance == null || instance.controller.isDestroyed()) {
            instance = new FAdsAdmob();
        }
        return instance.controller;
    }

    private static void post(Runnable task) {
        // The handler is read from the current controller at posting time; each posted lambda
        // calls getFAdsInstance again when it runs, so it acts on whichever controller is current
        // then.
        FAdsUtils.postOnHandler(getFAdsInstance().getHandler(), task);
    }

    public static void initializeConfig(Activity activity, @Nullable String config, @Nullable String configId, @Nullable String abGroup) {
        // Called directly rather than through post, so the controller is initialized on the
        // caller's thread.
        getFAdsInstance().initialize(activity, config, configId, abGroup);
    }

    public static boolean isInit() {
        return getFAdsInstance().isReady();
    }

    public static void setListener(final FAdsAdmobMediationListener listener) {
        post(() -> getFAdsInstance().setListener(listener));
    }

    public static void bannerShow(@NonNull final Activity activity, @Nullable final String tag, @Nullable final String placement) {
        post(() -> getFAdsInstance().showBanner(activity, tag, placement));
    }

    public static void bannerHide() {
        post(() -> getFAdsInstance().hideBanner());
    }

    public static void fadsEnableBanner(final Activity activity, final boolean enabled) {
        post(() -> getFAdsInstance().setBannerEnabled(activity, enabled));
    }

    public static void fadsEnableInterstitial(final Activity activity, final boolean enabled) {
        post(() -> getFAdsInstance().setInterstitialEnabled(activity, enabled));
    }

    public static void fadsEnableRewarded(final Activity activity, final boolean enabled) {
        post(() -> getFAdsInstance().setRewardedEnabled(activity, enabled));
    }

    public static int interstitialReadyStatus() {
        // Answered directly on the caller's thread with the controller's int status, not through
        // post.
        return getFAdsInstance().canShowInterstitial();
    }

    public static void interstitialShow(@Nullable final String placement, @Nullable final String tag) {
        post(() -> getFAdsInstance().showInterstitial(placement, tag));
    }

    public static int rewardedReadyStatus() {
        return getFAdsInstance().showRewarded();
    }

    public static void rewardedShow(@Nullable final String placement, @Nullable final String tag) {
        post(() -> getFAdsInstance().showRewardedAd(placement, tag));
    }

    public static void grantConsent(final Activity activity, final boolean granted) {
        post(() -> getFAdsInstance().setConsentGranted(activity, granted));
    }

    public static void setCCPA(@NonNull final Activity activity, final boolean isApply, final boolean isOptOut) {
        post(() -> getFAdsInstance().setCcpa(activity, isApply, isOptOut));
    }

    public static void fadsSetUserId(@Nullable final String userId) {
        post(() -> getFAdsInstance().setUserId(userId));
    }

    public static void setLog(final boolean enabled) {
        post(() -> getFAdsInstance().setLogging(enabled));
    }

    public static void setTablet(final boolean isTablet) {
        post(() -> getFAdsInstance().setGdprOverride(isTablet));
    }

    public static boolean isTabletScreen(@Nullable Activity activity) {
        // A null activity returns false without touching the controller.
        return activity != null && getFAdsInstance().isBannerPossible(activity);
    }

    public static int fAdsApplyBannerHeight(Activity activity) {
        return getFAdsInstance().getBannerHeight(activity);
    }

    public static boolean fAdsIsBannerAdaptive() {
        return getFAdsInstance().isAdaptiveBannerEnabled();
    }

    public static void fadsApplyBannerBackground(int color) {
        // Unposted: the colour is passed as-is to setRequestCount.
        getFAdsInstance().setRequestCount(color);
    }

    public static void fadsSetDayFromInstall(int days) {
        getFAdsInstance().setInstallDays(days);
    }

    public static double getLTVRevenue(Activity activity) {
        return getFAdsInstance().getRevenue(activity);
    }

    public static String getLogStackTrace() {
        return getFAdsInstance().getTagName();
    }

    public static void setAdjustEventToken(String eventName, String eventToken) {
        getFAdsInstance().trackEvent(eventName, eventToken);
    }

    public static void setAdjustInitialized(boolean initialized) {
        getFAdsInstance().setTrackingEnabled(initialized);
    }

    public static String getConnectionName(Activity activity) {
        // Skips the controller, so it neither creates nor replaces one.
        return FAdsConnectivity.getConnectionName(activity, false);
    }
}
