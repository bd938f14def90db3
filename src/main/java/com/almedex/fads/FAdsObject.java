package com.almedex.fads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.FAdsConnectivity;

/**
 * FAdsModule public methods
 * Additional base check and Wrapper
 */
public class FAdsObject {

    public final static String MOPUB_VERSION = "5.17.0";
    public final static String MODULE_VERSION = "2.0.8";
    private static FAdsObject instance = null;

    /**
     * Each wrapper owns exactly one FAds, so replacing the wrapper also replaces the module.
     */
    private FAds fAdsModule = new FAds();

    private FAdsObject() {

    }

    /**
     * Initializes the FAds configuration.
     *
     * @param activity current activity
     * @param appId    FAds applicationId
     * @param appKey   FAds SdkKey
     */
    public static void initializeConfig(Activity activity, @Nullable String appId, @Nullable String appKey) {
        // Goes through getFAdsInstance, so calling this after the module was destroyed initializes
        // a newly built one.
        getFAdsInstance().initializeConfig(activity, appId, appKey);
    }

    /**
     * Get the FAds module, recreating it if it was destroyed
     */
    protected static com.almedex.fads.FAds getFAdsInstance() {
        // A module that reports destoyed is never handed out. A fresh FAdsObject and FAds are
        // built, so anything held by the old instance is not reused.
        if (instance == null) {
            instance = new FAdsObject();
        } else if (instance.fAdsModule.destoyed) {
            instance = null;
            instance = new FAdsObject();
        }
        return instance.fAdsModule;
    }

    /**
     * How to use:
     * FAdsObject.setListener(fAdsListener);
     *
     * @param fAdsListener implemented interface
     */
    public static void setListener(FAdsListener fAdsListener) {
        // Unlike the show, hide, enable and consent calls, plain setters and getters run directly
        // on the caller's thread.
        getFAdsInstance().setListener(fAdsListener);
    }

    /**
     * @param userId unique identifier assigned to the user
     */
    public static void fadsSetUserId(@Nullable String userId) {
        getFAdsInstance().fadsSetUserId(userId);
    }

    /**
     * Available devices as tablets or smartphones
     *
     * @param isTablet true for tablets
     */
    public static void setTablet(boolean isTablet) {
        getFAdsInstance().setTablet(isTablet);
    }

    /**
     * @see FAds
     */
    public static void bannerShow(@NonNull final Activity activity, @Nullable final String placement, @Nullable final String tag) {
        // The handler is taken from the module current at call time. getFAdsInstance is called
        // again inside the Runnable, so the work acts on whichever module exists when it runs,
        // which may be a newer one.
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().bannerShow(activity, placement, tag);
            }
        });
    }

    /**
     * @see FAds
     */
    public static void interstitialShow(@Nullable final String placement, @Nullable final String tag) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().interstitialShow(placement, tag);
            }
        });
    }

    /**
     * @see FAds
     */
    public static void rewardedShow(@Nullable final String placement, @Nullable final String tag) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().rewardedShow(placement, tag);
            }
        });
    }

    /**
     * @see FAds
     */
    public static void bannerHide() {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().bannerHide();
            }
        });
    }

    /**
     * @return connection name, or "unknown" on failure
     */
    public static String getConnectionName(Context context) {
        // Any exception from the connectivity lookup becomes "unknown", so this method never
        // throws.
        try {
            return FAdsConnectivity.getConnectionName(context, false);
        } catch (Exception ignored) {
            return "unknown";
        }
    }

    /**
     * True if logging is enabled
     *
     * @see FAds
     */
    public static boolean isLog() {
        return getFAdsInstance().isLogEnabled();
    }
    /**
     * @see FAds
     */
    public static void setLog(boolean isLog) {
        getFAdsInstance().setLog(isLog);
    }

    /**
     * @see FAdsUtils
     */
    public static int dpToPx(Activity activity, int dp) {
        return FAdsUtils.dpToPx(activity, dp);
    }

    /**
     * @see FAds
     */
    public static int interstitialReadyStatus() {
        // Returns an int status from FAds rather than a boolean.
        return getFAdsInstance().isInterstitialReady();
    }

    /**
     * @see FAds
     */
    public static int rewardedReadyStatus() {
        return getFAdsInstance().isRewardedReady();
    }

    /**
     *
     * Method for checking is need show GDPR for current user.
     */
    public static boolean isNeedShowConsent() {
        return getFAdsInstance().isNeedShowConsent();
    }

    /**
     * @see FAds#fadsEnableInterstitial(Activity, boolean)
     */
    public static void fadsEnableInterstitial(final Activity activity, final boolean isEnable) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().fadsEnableInterstitial(activity, isEnable);
            }
        });
    }

    /**
     * @see FAds#fadsEnableRewarded(Activity, boolean)
     */
    public static void fadsEnableRewarded(final Activity activity, final boolean isEnable) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().fadsEnableRewarded(activity, isEnable);
            }
        });
    }

    /**
     * @see FAds#fadsEnableBanner(Activity, boolean)
     */
    public static void fadsEnableBanner(final Activity activity, final boolean isEnable) {
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().fadsEnableBanner(activity, isEnable);
            }
        });
    }

    /**
     * @see FAds#setCCPAAply(boolean)
     */
    public static void setCCPARestricted(boolean isRestricted){
        getFAdsInstance().setCCPAAply(isRestricted);
    }

    /**
     * @see FAds#setCCPAOptOut(boolean)
     */
    public static void setCCPAOptOut(boolean isOptOut){
        getFAdsInstance().setCCPAOptOut(isOptOut);
    }

    /**
     * @see FAds#isGDPRApplicable()
     */
    @Nullable
    public static Boolean isGDPRApplicable(){
        // May return null, and passes the FAds result through unchanged.
        return getFAdsInstance().isGDPRApplicable();
    }

    /**
     *
     * Show Ogury Consent
     *
     * @param activity Ogury activity
     */
    public static void showOguryConsent(final Activity activity){
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().askOgury(activity);
            }
        });
    }

    /**
     *
     * Grant consent.
     *
     * @param activity Ogury activity
     */
    public static void grantConsent(final Activity activity){
        FAdsUtils.runOnUiThread(getFAdsInstance().getHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().grantConsent(activity);
            }
        });
    }

    /**
     * Check if is Init FAds method.
     */
    public static boolean isInit(){
        return getFAdsInstance().isInit();
    }

    /**
     *
     * Checks whether the event should be logged; true if FAds is not initialized.
     *
     * @param eventId outer event id
     * @param eventName outer event name
     * @see FAds
     */
    public static boolean shouldLogEvent(String eventId, String eventName) {
        // Events are filtered only after initialization. Before that it logs a forced warning and
        // returns true, so every event is logged.
        if (isInit()) {
            return FAdsEventProcced.filterEvent(eventId, eventName);
        } else {
            FAdsUtils.writeLogsForce("Initialize FAds first");
            return true;
        }
    }

    /**
     * Method for clear cache from fads.
     *
     * @param context not null
     * @return clear cache state
     */
    public static boolean clearCache(@NonNull Context context) {
        return FAdsUtils.clearCache(context);
    }

    /**
     * Method enable custom ad revenue reporting
     *
     * @param trackRevenueEnabled true for enable
     */
    public static void enableCustomAdRevenueReporting(boolean trackRevenueEnabled) {
        getFAdsInstance().enableCustomAdRevenueReporting(trackRevenueEnabled);
    }

    /**
     * Method enable custom network ad revenue reporting
     *
     * @param networkRevenueEnabled true for enable
     */
    public static void enableCustomNetworkAdRevenueReporting(boolean networkRevenueEnabled) {
        getFAdsInstance().enableCustomNetworkAdRevenueReporting(networkRevenueEnabled);
    }

    /**
     * return max banner size, may be null
     */
    @Nullable
    public static FAdsBannerSize getBannerMaxSize(){
        return getFAdsInstance().getBannerMaxSize();
    }

    /**
     * @return true if device detected as tablet
     */
    public static boolean isTabletScreen(@NonNull Context context) {
        // Decided from smallest screen width alone and independent of setTablet, for example 800dp
        // gives true and 600dp gives false.
        return context.getResources()
                .getConfiguration().smallestScreenWidthDp >= 728;
    }

    /**
     * @return detailed info about states
     */
    public static String getLogStackTrace(){
        return getFAdsInstance().getLogStackTrace();
    }
}
