/*
 * Static facade that routes every call to one lazily created FAdsModule held inside a private
 * singleton. Calls that change banner, interstitial, rewarded, consent, listener, user id or
 * logging state are wrapped in Runnables and handed to FAdsConfigUtils.post with the module's main
 * handler, so they run later on that handler's thread. Queries and a few setters call the module
 * directly on the caller's thread and return at once. Each posted Runnable calls getFAdsInstance
 * again when it runs, so a module destroyed in between is replaced before the work reaches it.
 */
package com.lanbezo.applovinmax;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.applovin.sdk.AppLovinSdk;

import logging.AppLogger;

/**
 * Public facade for the FAds Applovin MAX mediation module.
 * Provides a static API to initialize and control the FAdsModule.
 */
public class FAdsApplovinMax {

    /**
     * Current module version.
     */
    public static final String MODULE_VERSION = "1.8.0.2";

    /**
     * Version of Applovin SDK used by this module.
     */
    public static final String FADS_VERSION = AppLovinSdk.VERSION;

    /**
     * Singleton instance.
     */
    private static FAdsApplovinMax instance;

    /**
     * Core advertising module.
     */
    private FAdsModule fAdsModule;


    /**
     * Only getFAdsInstance calls this private constructor, so each wrapper owns exactly one
     * module, created here.
     */
    private FAdsApplovinMax() {
        fAdsModule = new FAdsModule();
    }

    // --- Metodos estaticos del SDK ---

    public static void bannerHide() {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                // The module is looked up at run time rather than captured, so the hide targets
                // whichever module is current when the handler runs it.
                getFAdsInstance().hideBanner();
            }
        });
    }

    /**
     * The activity, placement and position are captured by the Runnable, so the activity stays
     * referenced until the posted work runs.
     */
    public static void bannerShow(@NonNull final Activity activity, @Nullable final String placement, @Nullable final String position) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().showBanner(activity, placement, position);
            }
        });
    }

    public static boolean clearCache(Context context) {
        return FAdsConfigUtils.clearConfigCache(context);
    }

    /**
     * The result comes straight from FAdsConfigUtils.resolveResourceInt with the given activity
     * and value; no arithmetic is done here.
     */
    public static int dpToPx(Activity activity, int dp) {
        return FAdsConfigUtils.resolveResourceInt(activity, dp);
    }

    public static int fAdsApplyBannerHeight(Activity activity) {
        return getFAdsInstance().getBannerHeight(activity);
    }

    public static boolean fAdsIsBannerAdaptive() {
        return getFAdsInstance().isAdaptiveBanner();
    }

    /**
     * Runs synchronously and forwards the int unchanged to setConfigIndex.
     */
    public static void fadsApplyBannerBackground(int background) {
        getFAdsInstance().setConfigIndex(background);
    }

    public static void fadsEnableBanner(final Activity activity, final boolean active) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setBannerEnabled(activity, active);
            }
        });
    }

    public static void fadsEnableInterstitial(final Activity activity, final boolean enabled) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setInterstitialEnabled(activity, enabled);
            }
        });
    }

    public static void fadsEnableRewarded(final Activity activity, final boolean enabled) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setRewardedEnabled(activity, enabled);
            }
        });
    }

    /**
     * Runs synchronously and forwards the day count to setAdaptiveWidth.
     */
    public static void fadsSetDayFromInstall(Activity activity, int days) {
        getFAdsInstance().setAdaptiveWidth(activity, days);
    }

    /**
     * Outside tests the annotation marks this as private; the id is forwarded unchanged to
     * setCustomData.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static void fadsSetUpTestDeviceAdvertisingId(String deviceId) {
        getFAdsInstance().setCustomData(deviceId);
    }

    public static void fadsSetUserId(@Nullable final String userId) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setSessionId(userId);
            }
        });
    }

    /**
     * getConnectionType returns the cached name from FAdsConnection and ignores the false flag, so
     * this yields "unknown_net" until updateConnectionType has run; "unknown" is returned only if
     * that call throws.
     */
    public static String getConnectionName(Context context) {
        String connectType = "unknown";
        try {
            connectType = FAdsConnection.getConnectionType(context, false);
        } catch (Exception e) {
            // No se pudo obtener la conexion
        }
        return connectType;
    }

    /**
     * Synchronized on the class so concurrent first calls cannot build two wrappers; a missing
     * wrapper or one whose module reports isDestroyed is replaced by a fresh one before its module
     * is returned.
     */
    protected static synchronized FAdsModule getFAdsInstance() {

        if (instance == null) {
            instance = new FAdsApplovinMax();
        } else if (instance.fAdsModule.isDestroyed()) {
            instance = null;
            instance = new FAdsApplovinMax();
        }

        return instance.fAdsModule;
    }

    /**
     * Returns whatever getBannerPrice reports for the activity.
     */
    public static double getLTVRevenue(Activity activity) {
        return getFAdsInstance().getBannerPrice(activity);
    }

    /**
     * Returns the module's getSdkName result.
     */
    public static String getLogStackTrace() {
        return getFAdsInstance().getSdkName();
    }

    public static void grantConsent(final Activity activity, final boolean isUnderAgeContentByte) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setConsentGranted(activity, isUnderAgeContentByte);
            }
        });
    }

    /**
     * Not posted: initialization runs on the caller's thread before this returns.
     */
    public static void initializeConfig(Activity activity, @Nullable String options, @Nullable String flag, @Nullable String extra) {
        getFAdsInstance().initWithConfig(activity, options, flag, extra);
    }

    /**
     * Passes the placement to canShowInterstitial and returns its int status unchanged.
     */
    public static int interstitialReadyStatus(@Nullable String placement) {
        return getFAdsInstance().canShowInterstitial(placement);
    }

    public static void interstitialShow(@Nullable final String placement, @Nullable final String tag) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().showInterstitial(placement, tag);
            }
        });
    }

    public static boolean isInit() {
        return getFAdsInstance().isSdkReady();
    }

    public static boolean isLog() {
        return  getFAdsInstance().isTestMode();
    }

    /**
     * Returns the module's isConsentOk result for the activity.
     */
    public static boolean isTablet(Activity activity) {
        return getFAdsInstance().isConsentOk(activity);
    }

    public static int rewardedReadyStatus() {
        return getFAdsInstance().getRewardedState();
    }

    public static void rewardedShow(@Nullable final String placement, @Nullable final String tag) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().showRewardedAd(placement, tag);
            }
        });
    }

    public static void setAdjustEventToken(String eventName, String eventToken) {
        getFAdsInstance().logEvent(eventName, eventToken);
    }

    /**
     * Forwards the flag unchanged to setFeatureFlag.
     */
    public static void setAdjustInitialized(boolean initSDK) {
        getFAdsInstance().setFeatureFlag(initSDK);
    }

    public static void setCCPA(@NonNull final Activity activity, final boolean ccpaStatus, final boolean immediate) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setCcpaState(activity, ccpaStatus, immediate);
            }
        });
    }

    public static void setListener(final FAdsApplovinMaxListener listener) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setListener(listener);
            }
        });
    }

    public static void setLog(final boolean enabled) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setDebugLogging(enabled);
            }
        });
    }

    public static void setTablet(final boolean value) {
        FAdsConfigUtils.post(getFAdsInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                getFAdsInstance().setConsent(value);
            }
        });
    }

    /**
     * Before initialization this allows everything and logs; afterwards the first deny rule whose
     * mask matches the provider decides. With a rule mask "eu_*" denying "adjust", provider
     * "eu_west" and event "Adjust" match the regex "eu_(\w+)" and the case-insensitive service
     * name, so the result is false.
     */
    public static boolean shouldLogEvent(String provider, String eventName) {
        if (!isInit()) {
            AppLogger.log("Initialize FAds first");
            return true;
        }

        return FAdsEventFilter.isServiceAllowed(provider, eventName);
    }
}
