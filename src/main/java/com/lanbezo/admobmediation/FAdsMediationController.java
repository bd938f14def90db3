/*
 * Runs an ad-mediation module inside an Android app. It loads a config, starts the ad network SDKs
 * and the AdMob SDK, then builds and drives banner, interstitial and rewarded controllers against
 * the current activity. Control flows from initialize to a posted initAdsWithConfig, then
 * initAdUnits, startSdkInit and initNetworks. The AdMob completion callback or a custom timeout
 * then runs initSdks, which marks the module initialized, registers application lifecycle
 * callbacks and, through initThirdParty, builds each ad format whose flag was already set. Helpers
 * such as the thread runner, storage, feature gate, reporters and trackers are created lazily,
 * cached in fields and shared by every controller built afterwards. When the count of live
 * activities drops to zero, the lifecycle callbacks tear everything down through destroy.
 */
package com.lanbezo.admobmediation;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.facebook.ads.AdSettings;
import com.lanbezo.admobmediation.featureprovider.FeatureFlag;
import com.lanbezo.admobmediation.networks.AdmobInitializer;
import com.lanbezo.admobmediation.networks.AmazonAdapter;
import com.lanbezo.admobmediation.networks.AppLovinConsent;
import com.lanbezo.admobmediation.networks.ConsentUpdater;
import com.lanbezo.admobmediation.networks.InMobiConsentHandler;
import com.lanbezo.admobmediation.networks.IronSourceConsent;
import com.lanbezo.admobmediation.networks.FyberConsent;
import com.lanbezo.admobmediation.networks.OguryConsent;
import com.lanbezo.admobmediation.networks.UnityAdsNetwork;
import com.lanbezo.admobmediation.networks.PubMaticNetwork;
import com.lanbezo.admobmediation.networks.bidmachine.BidMachineAds;
import com.lanbezo.admobmediation.reporting.Ltv2Reporter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds all module state for one app session. Most methods expect to run on the main thread, since
 * they touch views and the main-looper handler.
 */
class FAdsMediationController {

    /**
     * Shared consent singleton. setConsentGranted and setCcpa write to it, and passConsentToSdks
     * reads it to update each network.
     */
    private final FAdsConsentManager consent = FAdsConsentManager.INSTANCE;
    /**
     * The one parameter object for the module. FAdsUtils.loadConfig fills it in initialize.
     * Controllers, reporters and use cases are all handed this same reference.
     */
    private final FAdsParams config = new FAdsParams();
    @Nullable
    private FAdsStorage prefs = null;
    /**
     * Set true only by resetFlags, which initSdks runs, and set false by destroy. isInitialized,
     * isReady and isSdkReady all return this value, so no ad format can be built before initSdks
     * runs.
     */
    private boolean initialized = false;
    /**
     * Set true at the end of destroy and cleared nowhere in this class. isDestroyed reports it.
     */
    private boolean destroyed;
    /**
     * Whether the banner format is switched on, set by setBannerEnabled. It is separate from
     * bannerEnabled, which records whether a caller asked to show the banner.
     */
    private boolean bannerAllowed = false;
    /**
     * Starts true and has no setter in this class. initThirdParty and resumeAds check it, and it
     * is passed to setActive on the interstitial and rewarded controllers.
     */
    private boolean enabled = true;
    /**
     * Set by setInterstitialEnabled. If it is already true when initThirdParty runs, the
     * interstitial is built then.
     */
    private boolean interstitialEnabled = false;
    /**
     * Set by setRewardedEnabled. When it is true during initThirdParty, the rewarded controller is
     * built and loaded.
     */
    private boolean rewardedEnabled = false;
    /**
     * Set true by showBanner and false by hideBanner. showBannerIfNeeded re-shows the banner only
     * while it is true.
     */
    private boolean bannerEnabled = false;
    /**
     * Main-looper handler created on first use by getHandler.
     */
    private Handler handler;
    /**
     * A non-null value means the callbacks are registered. registerLifecycleCallbacks uses that to
     * register only once, and destroy unregisters them.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private FAdsCustomBannerViewGroup bannerContainer;
    /**
     * Holds one of three banner implementations, chosen by feature flags in initBanner.
     */
    private com.lanbezo.admobmediation.banner.BannerAdController2 banner;
    private FAdsAdmobMediationListener listener;
    /**
     * Tri-state value: null until initialize or setGdprOverride sets it. isBannerPossible treats
     * null the same as false.
     */
    private Boolean gdprOverride;
    @Nullable
    private FAdsThreadRunner uiRunner = null;
    /**
     * Set true in startSdkInit and back to false by resetFlags.
     */
    private boolean initializing = false;
    /**
     * While the custom timeout is enabled, this flag lets only the first of the AdMob callback and
     * the timeout run initSdks. Whichever runs first clears it, so the other skips.
     */
    private boolean customTimeoutPending = false;

    @Nullable
    private InterstitialAdManager interstitial;
    @Nullable
    private RewardedAdController rewarded;
    @Nullable
    private com.lanbezo.admobmediation.reporting.LtvReporter revenueReporter = null;
    @Nullable
    private com.lanbezo.admobmediation.reporting.Ltv2Reporter ltv2Reporter = null;
    @Nullable
    private com.lanbezo.admobmediation.reporting.AdjustReporter adjustReporter = null;

    @Nullable
    private com.lanbezo.admobmediation.reporting.FAdsReporting reporter = null;
    @Nullable
    private com.lanbezo.admobmediation.featureprovider.FeatureGate featureGate = null;
    @Nullable
    private com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker impressionTracker = null;
    @Nullable
    private com.lanbezo.admobmediation.usecases.FAdsInstallDaysProvider installDaysProvider = null;
    @Nullable
    private com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker backgroundTracker = null;
    @Nullable
    private com.lanbezo.admobmediation.usecases.FAdsInterstitialRevenueHandler interstitialShowUseCase = null;
    @Nullable
    private com.lanbezo.admobmediation.networks.utils.VersionPrinter versionCollector = null;
    @Nullable
    private com.lanbezo.admobmediation.system.ConnectivityProvider connectivityProvider = null;
    @Nullable
    private com.lanbezo.admobmediation.usecases.FAdsCustomTimeoutInitUseCase initUseCase = null;
    @Nullable
    private com.lanbezo.admobmediation.banner.FAdsBannerDelaysProvider bannerUseCase = null;
    @Nullable
    private String bannerTag = null;
    @Nullable
    private String bannerPlacement = null;
    @Nullable
    private com.lanbezo.admobmediation.system.ConnectivityProvider.NetworkStateListener networkListener = new com.lanbezo.admobmediation.system.ConnectivityProvider.NetworkStateListener() {
        @Override
        public void onStateChanged(@NonNull com.lanbezo.admobmediation.system.ConnectivityProvider.NetworkState newState) {
            refreshAdsOnActivity(getCurrentActivity());
        }
    };

    /**
     * Turning the flag on from off builds the interstitial; before initialization that build
     * returns early, and initThirdParty builds it later because the flag stays set. Enabling again
     * while already on does nothing. Disabling always destroys the controller.
     */
    protected void setInterstitialEnabled(Activity activity, boolean enable) {
        if (!interstitialEnabled && enable) {
            interstitialEnabled = enable;
            initInterstitial(activity);
        } else if (!enable) {
            interstitialEnabled = enable;
            unsubscribeInterstitial();
        }
    }

    /**
     * Updates the consent manager first so that passConsentToSdks reads the new state. It then
     * saves the choice under CONSENT_KEY even when the SDK update is skipped by the feature flag
     * or a null activity.
     */
    protected void setConsentGranted(Activity activity, boolean isConsentAgree) {
        if (isConsentAgree) {
            consent.grantConsent();
            FAdsUtils.log("Consent granted, invoked from api");
            FAdsStepTracker.track(FAdsStep.CONSENT_GRANTED, "1");

        } else {
            consent.denyConsent();
            FAdsUtils.log("Consent granted, invoked from api: false");
            FAdsStepTracker.track(FAdsStep.CONSENT_GRANTED, "no_am");
        }
        passConsentToSdks(activity, consent);
        FAdsUtils.putBoolean(activity, FAdsUtils.CONSENT_KEY, isConsentAgree);
        FAdsUtils.log("Consent granted, saved info in storage");
    }

    /**
     * Deactivates the controller before destroying it. If setActive or destroy throws, the
     * exception is logged and the field keeps its old reference.
     */
    private void unsubscribeRewarded() {
        try {
            if (rewarded != null) {
                rewarded.setActive(false);
                rewarded.destroy();
            }
            rewarded = null;
            FAdsUtils.log("rewardedUnsubscribe ");

        } catch (Exception e) {
            FAdsUtils.log("rewardedUnsubscribe " + e.getLocalizedMessage());
        }
    }

    /**
     * Posted from initialize. adsConfig is the flavour string given to initialize, and fromDefault
     * is true when the config came from the local cache.
     */
    private void initAdsWithConfig(Activity activity, String adsConfig, boolean fromDefault) {
        initAdUnits(activity, adsConfig, fromDefault);
    }

    /**
     * Delegates to selectBannerHeight, which may also recompute the banner size and schedule the
     * banner to be recreated.
     */
    protected int getBannerHeight(final Activity a) {
        return selectBannerHeight(a);
    }

    /**
     * Callback passed to banner.resolveNetwork. It needs bannerContainer to be non-null, which
     * holds while initBanner has a banner.
     */
    private void setBlockedNetwork(String displayNetwork) {
        bannerContainer.setUpBlockedNetwork(displayNetwork);
    }

    /**
     * Works like setInterstitialEnabled. Enabling also asks the new controller to load right away,
     * but only if it could be built.
     */
    protected void setRewardedEnabled(Activity activity, boolean enable) {
        if (!rewardedEnabled && enable) {
            rewardedEnabled = enable;
            initRewarded(activity);
            loadRewardedIfNeeded();
        } else if (!enable) {
            rewardedEnabled = enable;
            unsubscribeRewarded();
        }
    }

    /**
     * Each controller is torn down in its own try block, so a failure in one does not stop the
     * rest. setListener(null) runs before the reporters are set to null, so the old reporter
     * instances are left holding a null listener. Fields not reset here, such as reporter,
     * connectivityProvider, backgroundTracker and initUseCase, keep their instances for any later
     * initialization.
     */
    protected void destroy(Activity activity) {
        try {
            if (interstitial != null) {
                interstitial.setActive(false);
                interstitial.destroy();
            }
            interstitial = null;
        } catch (Exception e) {
            FAdsUtils.log("onDestroy mInterstitial error: " + e.getLocalizedMessage());
        }
        unsubscribeRewarded();
        try {
            if (banner != null) {
                banner.destroyBanner();
            }
            banner = null;
        } catch (Exception e) {
            FAdsUtils.log("onDestroy banner error: " + e.getLocalizedMessage());

        }
        removeBannerView();
        // Dropping the container means the next initBanner creates a fresh one instead of reusing
        // a view tied to the dying activity.
        bannerContainer = null;
        try {
            if (lifecycleCallbacks != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks = null;
            }
        } catch (Exception e) {
            FAdsUtils.log("onDestroy lifecycleCallback error: " + e.getLocalizedMessage());
        }
        setListener(null);
        FAdsWaterfall.setEventListener(null);
        prefs = null;
        revenueReporter = null;
        ltv2Reporter = null;
        adjustReporter = null;
        if (uiRunner != null) {
            // Cancels runnables still queued for later, such as the ad inspector or the delayed
            // pre-init cleanup, before the runner is released.
            uiRunner.stopAll();
        }
        uiRunner = null;
        FAdsSwitch.getInstance().resetSwitch();
        initialized = false;
        networkListener = null;
        FAdsConnectivity.clearConnectivityManager();
        featureGate = null;
        impressionTracker = null;
        WaterfallTimingReporter.reset();
        destroyed = true;
        FAdsUtils.log("FAds destroyed");
    }

    /**
     * Hides the banner by passing View.GONE to setBannerPosition. The controller is kept for a
     * later show.
     */
    private void hideBannerView() {
        if (banner != null) {
            banner.setBannerPosition(View.GONE);
        }
    }

    /**
     * Runs when any activity other than the current one starts. It stops the interstitial
     * scheduler and the rewarded fullscreen timer.
     */
    protected void pauseFullscreen() {
        if (interstitial != null) {
            interstitial.stopScheduler();
        }
        if (rewarded != null) {
            rewarded.cancelFullscreenTimer();
        }
    }

    /**
     * Unlike destroy, this does not call setActive(false) first. It is used on disable and before
     * the rebuild in restartInterstitial.
     */
    private void unsubscribeInterstitial() {
        try {
            if (interstitial != null) {
                interstitial.destroy();
            }
            interstitial = null;
            FAdsUtils.log("interstitialUnsubscribe ");

        } catch (Exception e) {
            FAdsUtils.log("interstitialUnsubscribe " + e.getLocalizedMessage());
        }
    }

    /**
     * Same toggle pattern as the other formats. Disabling goes through unsubscribeBanner, which
     * also clears bannerEnabled, so the banner stays hidden until showBanner is called again.
     */
    protected void setBannerEnabled(Activity activity, boolean enable) {
        if (!bannerAllowed && enable) {
            bannerAllowed = enable;
            initBanner(activity);
        } else if (!enable) {
            bannerAllowed = enable;
            unsubscribeBanner();
        }
    }

    /**
     * Forwards the flag to ImmediateEventsUseCase as its adjust-initialized state.
     */
    protected void setTrackingEnabled(boolean enable) {
        com.lanbezo.admobmediation.usecases.ImmediateEventsUseCase.Companion.setAdjustInitialized(enable);
    }

    /**
     * Checks run in this order: SDK readiness, an existing controller, module initialization, then
     * the ad unit. An existing controller with the same ad unit is only reactivated with the
     * enabled flag. With a different ad unit it is handed the updated config instead of being
     * rebuilt.
     */
    private void initInterstitial(Activity activity) {

        if (isSdkReady()) {
            if (interstitial != null) {
                if (interstitial.getAdUnitId().equals(config.getAdUnitInterstitial())) {
                    FAdsUtils.log("interstitial already initialized");
                    interstitial.setActive(enabled);
                    FAdsStepTracker.track(FAdsStep.INITIALIZATION_INTERSTITIAL, "int_already_init");
                    return;
                }
                interstitial.setParamsUpdated(config);
                return;
            }
            if (!isInitialized()) {
                FAdsUtils.log("interstitial can't be init. module didn't init");
                FAdsStepTracker.track(FAdsStep.INITIALIZATION_INTERSTITIAL, "fads_not_init");
                return;
            }
            if (TextUtils.isEmpty(config.getAdUnitInterstitial())) {
                FAdsUtils.log("interstitial can't be init. adUnit is empty");
                FAdsStepTracker.track(FAdsStep.INITIALIZATION_INTERSTITIAL, "no_adunit");
                return;
            }
            FAdsUtils.log("interstitial init called");
            // The new controller receives the current listener and the shared lazily built
            // helpers. Later setListener calls update it through interstitial.setListener.
            interstitial = new InterstitialAdManager(activity, config, listener, getReporter(activity), getImpressionTracker(), getFeatureProvider(config), getBackgroundTracker(config), getInterstitialUseCase(activity));
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_INTERSTITIAL, "1");

        } else {
            FAdsUtils.log("interstitial can't be init, AdMobSdk is not Initialized");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_INTERSTITIAL, "no_consent");
        }
    }

    /**
     * The container is created once and reused, and addBannerToLayout attaches it only while it
     * has no parent. A banner controller is built only when none exists. An existing one is kept
     * unless its delay model changed in the ways checked below.
     */
    private void initBanner(Activity activity) {
        if (isSdkReady()) {
            if (config.getAdUnitBanner().isEmpty()) {
                FAdsUtils.log("banner can't be init. adUnit is empty");
                FAdsStepTracker.track(FAdsStep.INITIALIZATION_BANNER, "no_adunit");

                return;
            }
            FAdsUtils.log("banner init called");
            if (bannerContainer == null) {
                FAdsUtils.log("create layout");
                bannerContainer = new FAdsCustomBannerViewGroup(activity);
                bannerContainer.setTag("main_banner_container");
                bannerContainer.setUpFAdsBackgroundTimeTrackingUseCase(getBackgroundTracker(config));
            }
            addBannerToLayout(activity);
            if (banner == null) {
                FAdsUtils.log("create banner");
                // Clears any views left in a reused container before the new controller puts its
                // own views there.
                bannerContainer.removeAllViews();
                // BANNER_TWO_VIEWS_TIMER_REFRESH wins over BANNER_SINGLE_VIEW_TIMER_REFRESH. With
                // neither flag on, the AdmobBannerController is used.
                if (getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.BANNER_TWO_VIEWS_TIMER_REFRESH)) {
                    banner = new com.lanbezo.admobmediation.banner.DoubleBannerController(activity, bannerContainer, config, getReporter(activity), getRewardedAdsCore(activity), getImpressionTracker(), getFeatureProvider(config), getBackgroundTracker(config), getBannerUseCase(config));
                } else if (getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.BANNER_SINGLE_VIEW_TIMER_REFRESH)) {
                    banner = new com.lanbezo.admobmediation.banner.PrecacheSingleBanner(activity, bannerContainer, config, getReporter(activity), getRewardedAdsCore(activity), getImpressionTracker(), getFeatureProvider(config), getBackgroundTracker(config), getBannerUseCase(config));
                } else {
                    banner = new com.lanbezo.admobmediation.banner.AdmobBannerController(activity, bannerContainer, config, getReporter(activity), getRewardedAdsCore(activity), getImpressionTracker(), getFeatureProvider(config), getBackgroundTracker(config), getBannerUseCase(config));
                }
                banner.setMediationListener(listener);
                banner.setAutoRefresh(bannerAllowed);
                // Turns interstitial preload off after a new banner is built. selectBannerHeight
                // turns it back on when the adaptive mode changes.
                getConfig().setInterstitialPreload(false);

            } else {
                banner.setMediationListener(listener);
                banner.setAutoRefresh(bannerAllowed);
                boolean needToRecreate = false;
                com.lanbezo.admobmediation.banner.FAdsBannerManualDelaysModel prevParams = getConfig().getBannerAd();
                com.lanbezo.admobmediation.banner.FAdsBannerManualDelaysModel newParams = banner.reapplyParams();
                // Compares the two models by reference. When they differ, recreation happens only
                // if isOn or isDoubleViews changed, with a null model counting as false for both.
                // For example, a null previous model and a new model with isOn true give mPrev
                // false and mNew true, so the banner is rebuilt.
                if (prevParams != newParams) {
                    boolean mPrev = prevParams != null && prevParams.isOn();
                    boolean mNew = newParams != null && newParams.isOn();
                    if (mPrev != mNew) {
                        needToRecreate = true;
                    }
                    boolean mPrevDouble = prevParams != null && prevParams.isDoubleViews();
                    boolean mNewDouble = newParams != null && newParams.isDoubleViews();
                    if (mPrevDouble != mNewDouble) {
                        needToRecreate = true;
                    }
                    if (needToRecreate) {
                        FAdsUtils.log("recreate the banner in case new FAdsBannerManualDelaysModel");
                        recreateBanner(activity);

                    }
                } else {
                    // The same model object came back, so recreation depends on
                    // recreateBannerIfParamsChanged instead.
                    recreateBannerIfParamsChanged(activity, banner);
                }

            }
            if (banner != null) {
                // With touch blocking on, the container gets the blocked rectangles from the
                // adapters in the config. A click it reports as blocked triggers loadBanner with
                // the reported value as the last argument.
                if (getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_BY_ZONE)) {
                    banner.resolveNetwork(this::setBlockedNetwork);
                    bannerContainer.setUpListOfBlockedRectangleCoordinates(getConfig().getAdapters());
                    bannerContainer.setUpCallbackToDeterminateIfClickIsBlocked(new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String s) {
                            if (banner != null) {
                                banner.loadBanner("block_banner_touch_rects", "identity", s);
                            }
                            return Unit.INSTANCE;
                        }
                    });
                } else {
                    // With the flag off, any earlier blocking setup is removed from both the
                    // banner and the container.
                    banner.resolveNetwork(null);
                    bannerContainer.setUpListOfBlockedRectangleCoordinates(null);
                    bannerContainer.setUpCallbackToDeterminateIfClickIsBlocked(null);
                }


                banner.getNetworkName();
            } else {
                FAdsUtils.log("Load banner error. Reason: banner == null");
            }

            FAdsStepTracker.track(FAdsStep.INITIALIZATION_BANNER, "1");
        } else {
            FAdsUtils.log("banner can't be init, AdMobSdk is not Initialized");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_BANNER, "no_consent");
        }
    }

    /**
     * Builds one composite over the LTV, LTV2 and Adjust reporters on the first call and returns
     * it afterwards. The listener is attached only at creation.
     */
    private com.lanbezo.admobmediation.reporting.FAdsReporting getReporter(@NonNull Activity activity) {
        if (reporter == null) {
            reporter = new com.lanbezo.admobmediation.reporting.FAdsReportingComposite(
                    getRevenueReporter(activity),
                    getLtv2Reporter(activity),
                    getAdjustReporter(activity)).setListener(listener);
        }
        return reporter;
    }

    /**
     * Built once from the feature gate, config, storage and the current listener. Later
     * setListener calls do not reach it.
     */
    private com.lanbezo.admobmediation.usecases.FAdsInterstitialRevenueHandler getInterstitialUseCase(Activity activity) {
        if (interstitialShowUseCase == null) {
            interstitialShowUseCase = new com.lanbezo.admobmediation.usecases.FAdsInterstitialReportingThresholdUseCase(getFeatureProvider(getConfig()), getConfig(), getInterstitialAdsCore(activity), listener);
        }

        return interstitialShowUseCase;
    }

    /**
     * Created on first use through the factory, with the first activity seen and the thread
     * runner.
     */
    private com.lanbezo.admobmediation.system.ConnectivityProvider getConnectivityProvider(Activity activity) {
        if (connectivityProvider == null) {
            connectivityProvider = com.lanbezo.admobmediation.system.ConnectivityProvider.ConnectivityProviderFactory.createProvider(activity, getRewardedAdsCore(activity));
        }

        return connectivityProvider;
    }

    /**
     * The checks run in a fixed order, and each failure is tracked with its own reason. An
     * existing controller gets the updated config instead of being rebuilt. It is activated only
     * while the app is in the foreground; otherwise resumeAds activates it later.
     */
    private void initRewarded(Activity activity) {
        if (!isInitialized()) {
            FAdsUtils.log("rewarded can't be init. module didn't init");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_REWARDED, "fads_not_init");
            return;
        }
        if (!isSdkReady()) {
            FAdsUtils.log("rewarded can't be init, AdMobSdk is not Initialized");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_REWARDED, "no_consent");
            return;
        }
        if (TextUtils.isEmpty(config.getAdUnitRewarded())) {
            FAdsUtils.log("rewarded can't be init. adUnit is empty");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_REWARDED, "no_adunit");

            return;
        }
        if (rewarded != null) {
            rewarded.setFadsParamsUpdated(config);
        } else {
            FAdsUtils.log("rewarded init called");
            rewarded = new RewardedAdController(activity, config, listener, getReporter(activity), getImpressionTracker(), getFeatureProvider(config), getBackgroundTracker(config));
        }
        if (AppForeground.isAppInForeground()) {
            rewarded.setActive(enabled);
        }

        FAdsStepTracker.track(FAdsStep.INITIALIZATION_REWARDED, "1");
    }

    /**
     * Does nothing when the rewarded format is off or no controller exists. reloadIfActive decides
     * whether a load actually starts.
     */
    private void loadRewardedIfNeeded() {

        if (rewardedEnabled && rewarded != null) {
            FAdsUtils.log("rewarded load called");
            rewarded.reloadIfActive();
        }
    }

    /**
     * Logs the banner flag and, when the banner is allowed and the activity is non-null, runs
     * initBanner.
     */
    private void logBannerStatus(Activity activity) {
        if (bannerAllowed) {

            FAdsUtils.log("FAds initialization banner, flag bannerEnabled: " + bannerAllowed + " activity: " + activity);

            if (activity != null) {
                initBanner(activity);
            }
        }
    }

    @NonNull
    private com.lanbezo.admobmediation.reporting.AdjustReporter getAdjustReporter(@NonNull Activity activity) {
        if (adjustReporter == null) {
            adjustReporter = new com.lanbezo.admobmediation.reporting.AdjustReporter(getRewardedAdsCore(activity), getInterstitialAdsCore(activity), getInstallDaysProvider(), config);
            adjustReporter.setListener(listener);
        }
        return adjustReporter;
    }

    @NonNull
    private com.lanbezo.admobmediation.reporting.Ltv2Reporter getLtv2Reporter(@NonNull Activity activity) {
        if (ltv2Reporter == null) {
            ltv2Reporter = new com.lanbezo.admobmediation.reporting.Ltv2Reporter(getRewardedAdsCore(activity), getInterstitialAdsCore(activity), config);
            ltv2Reporter.setListener(listener);
        }
        return ltv2Reporter;
    }

    /**
     * Returns the FAdsPreferences-backed storage, created on first call from the given activity.
     */
    private FAdsStorage getInterstitialAdsCore(@NonNull Activity activity) {
        if (prefs == null) {
            prefs = new FAdsPreferences(activity);
        }
        return prefs;
    }

    /**
     * Set as the interstitial waterfall callback in showInterstitial. It rebuilds the interstitial
     * and restarts banner refresh.
     */
    private void restartAds() {
        restartInterstitial();
        scheduleBannerRestart();
    }

    /**
     * Set as the rewarded flow callback in showRewardedAd. It rebuilds the rewarded controller and
     * restarts banner refresh.
     */
    private void restartAdsOnResume() {
        restartRewarded();
        scheduleBannerRestart();
    }

    /**
     * Only acts while the banner is allowed. It turns refresh on with a delay of 8, then 3500 ms
     * later resetBannerCustomPause decides whether to turn refresh off again.
     */
    private void scheduleBannerRestart() {
        if (bannerAllowed) {
            if (banner != null) {
                banner.setRefreshEnabled(true);
                banner.setRefreshDelay(8);
            }
            getHandler().postDelayed(this::resetBannerCustomPause, 3500);
        }
    }

    /**
     * The activity is read before unsubscribing because getCurrentActivity can fall back to
     * rewarded.getActivity(), which is gone once rewarded is null. With no activity, the
     * controller is still destroyed and nothing is rebuilt.
     */
    private void restartRewarded() {
        try {
            Activity activity = getCurrentActivity();
            unsubscribeRewarded();
            if (activity != null) {
                FAdsUtils.log("rewarded restartRewarded");
                initRewarded(activity);
                loadRewardedIfNeeded();
            }

        } catch (Exception e) {
            FAdsUtils.log("rewarded restartRewarded error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Same order as restartRewarded: the activity is read first, then the old controller is
     * dropped and, if an activity was found, a new one is built.
     */
    private void restartInterstitial() {
        try {
            Activity activity = getCurrentActivity();
            unsubscribeInterstitial();
            if (activity != null) {
                FAdsUtils.log("interstitial restartInterstitial");
                initInterstitial(activity);
            }

        } catch (Exception e) {
            FAdsUtils.log("interstitial restartInterstitial error: " + e.getLocalizedMessage());
        }
    }

    /**
     * True from the moment showRewardedAd marks the show, so it blocks a second fullscreen show.
     */
    private boolean isRewardedShowing() {
        return rewarded != null && rewarded.isShowCalled();
    }

    /**
     * Interstitial counterpart of isRewardedShowing, used by showRewardedAd and
     * resetBannerCustomPause.
     */
    private boolean isInterstitialShowing() {
        return interstitial != null && interstitial.isShowCalled();
    }

    /**
     * Amazon and PubMatic are configured synchronously first. With IS_BID_MACHINE_ENABLE on, the
     * AdMob setup in initNetworks waits for the BidMachine completion callback; otherwise it runs
     * right away.
     */
    private void startSdkInit(Activity activity) {
        FAdsUtils.log("FAds initializing...");
        initializing = true;
        customTimeoutPending = true;
        initAmazon(activity);
        initPubmatic();
        if (getFeatureProvider(config).isFeatureEnabled(FeatureFlag.IS_BID_MACHINE_ENABLE)) {
            BidMachineAds.INSTANCE.initialize(activity, getConfig(), getFeatureProvider(getConfig()),
                    () -> initNetworksAsync(activity));
        } else {
            initNetworks(activity);
        }
    }

    /**
     * resetFlags runs before the listener check, so the module counts as initialized even when a
     * null listener makes this method return early. In that case no lifecycle callbacks are
     * registered and no formats are built.
     */
    private void initSdks(Activity activity) {
        FAdsUtils.log("FAds Module version: 1.2.0");
        FAdsUtils.log("FAds AdMob version: " + MobileAds.getVersion());
        if (getConfig().isLogEnabled()) {
            getVersionCollector().printVersions();
        }

        resetFlags();
        // Only schedules work when the pre-init cancel flag is stored, as the Javadoc below
        // describes.
        scheduleTimeoutProtection(activity);
        try {
            setLogInternal();
        } catch (Exception e) {
            FAdsUtils.log("setLogInternal error " + e.getLocalizedMessage());
        }
        if (listener == null) {
            FAdsUtils.log("FAds initialization error: listener is null. Use setListener before initialization");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_ADMOB, "am_er_listener");

            return;
        }

        FAdsStepTracker.track(FAdsStep.INITIALIZATION_ADMOB, "1");


        FAdsUtils.log("FAds initialized, canCollectPersonalInformation: " + consent.canRequestAds());
        FAdsUtils.log("FAds ccpaOptOut: " + consent.getAgeRestricted());
        FAdsUtils.log("FAds isConsentAgree: " + consent.getConsentStatus());
        FAdsUtils.log("Is consent granted: " + consent.getConsentStatus());


        WaterfallTimingReporter.install(listener, config);
        registerLifecycleCallbacks(activity);
        FAdsUtils.onModuleInitialized(activity);

        // isSdkReady returns the initialized flag that resetFlags set above.
        if (isSdkReady()) {
            initThirdParty(activity);
        } else {
            FAdsUtils.log("waiting for AdMobSdk initialization...");
            FAdsStepTracker.track(FAdsStep.WAITING_CONSENT, "waiting");
        }
        // The listener hears about initialization only after the enabled formats have been built
        // by initThirdParty.
        listener.FAdsAdMobInitialized();
        if (config.isEventAssert()) {
            FAdsEventAssert.start(activity, getRewardedAdsCore(activity), listener);

        }
        scheduleAdInspector(activity);
    }

    /**
     * Built once with the current listener, feature gate, config and thread runner. Both
     * initNetworks and handleInitStatus use this instance.
     */
    private com.lanbezo.admobmediation.usecases.FAdsCustomTimeoutInitUseCase getInitUseCase(Activity activity) {
        if (initUseCase == null) {
            initUseCase = new com.lanbezo.admobmediation.usecases.FAdsCustomTimeoutInitUseCase(listener, getFeatureProvider(getConfig()), getConfig(), getRewardedAdsCore(activity));
        }
        return initUseCase;
    }

    protected void openAdInspector(Activity activity) {
        AdmobInitializer.INSTANCE.openAdInspector(activity);
    }

    /**
     * Returns early on a null activity or when the callbacks are already registered, so repeated
     * initSdks calls register only once.
     */
    private void registerLifecycleCallbacks(Activity activity) {
        if (activity == null) {
            return;
        }
        if (lifecycleCallbacks != null) {
            return;
        }


        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            // starts at 1 to account for the activity that registered the callbacks
            private int activityCount = 1;

            @Override
            public void onActivityCreated(Activity ac, Bundle bundle) {
                // Every created activity adds one, and every destroyed activity subtracts one, so
                // the count tracks live activities since registration.
                activityCount++;
                FAdsUtils.log("activity created: " + ac.getClass().getName());
                startNetworkMonitoring(ac);
            }

            @Override
            public void onActivityStarted(Activity ac) {
                // Compares instances, not class names. The current activity is whichever one the
                // banner, interstitial or rewarded controller holds.
                if (!ac.equals(getCurrentActivity())) {
                    pauseFullscreen();
                }
                FAdsUtils.log("activity started: " + ac.getClass().getName());

            }

            @Override
            public void onActivityResumed(final Activity ac) {
                FAdsUtils.log("activity resumed: " + ac.getClass().getName());
                // Foreground tracking runs for every resumed activity, while ads resume and
                // monitoring restarts only for the current one.
                getBackgroundTracker(config).onForeground();
                if (ac.equals(getCurrentActivity())) {
                    resumeAds(ac);
                    getConnectivityProvider(ac).startMonitoring(ac);
                    refreshAdsOnActivity(ac);
                }
                // Activities whose class name starts with com.ironsource.sdk are skipped for the
                // IronSource resume call.
                if (!ac.getClass().getName().startsWith("com.ironsource.sdk")) {
                    IronSourceConsent.INSTANCE.onResume(ac);
                }
            }

            @Override
            public void onActivityPaused(final Activity ac) {
                FAdsUtils.log("activity paused: " + ac.getClass().getName());
                if (ac.equals(getCurrentActivity())) {
                    // Pausing the current activity deactivates the fullscreen controllers and
                    // stops connectivity monitoring until it resumes.
                    pauseAds();
                    getConnectivityProvider(ac).stopMonitoring(ac);
                    refreshAdsOnActivity(ac);
                }
                if (!ac.getClass().getName().startsWith("com.ironsource.sdk")) {
                    IronSourceConsent.INSTANCE.onPause(ac);
                }
            }

            @Override
            public void onActivityStopped(Activity ac) {
                FAdsUtils.log("activity stopped: " + ac.getClass().getName());
                getBackgroundTracker(config).onBackground();
                // Tells the listener a fullscreen experience ended whenever a stopped activity's
                // class differs from the current activity's class.
                notifyFullscreenEnded(ac);
            }

            @Override
            public void onActivitySaveInstanceState(Activity ac, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(final Activity ac) {
                --activityCount;

                FAdsUtils.log("activity destroyed: " + ac.getClass().getName());
                FAdsUtils.log("activity count: " + activityCount);
                // For example, callbacks registered from A start at 1, creating B makes 2,
                // destroying B makes 1, and destroying A makes 0, which stops monitoring and calls
                // destroy.
                if (activityCount <= 0) {
                    stopNetworkMonitoring(ac);
                    destroy(ac);
                }
            }

            @Override
            public void onActivityPreStopped(@NonNull Activity ac) {

            }

            @Override
            public void onActivityPostPaused(@NonNull Activity ac) {
            }

            @Override
            public void onActivityPostResumed(@NonNull Activity ac) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Adds the shared network listener before starting monitoring, so the first state change is
     * delivered.
     */
    private void startNetworkMonitoring(Activity activity) {
        com.lanbezo.admobmediation.system.ConnectivityProvider connectivityProvider = getConnectivityProvider(activity);
        connectivityProvider.addListener(activity, networkListener);
        connectivityProvider.startMonitoring(activity);
    }

    /**
     * Removes the listener before stopping, which destroy relies on through onActivityDestroyed.
     */
    private void stopNetworkMonitoring(Activity activity) {
        com.lanbezo.admobmediation.system.ConnectivityProvider connectivityProvider = getConnectivityProvider(activity);
        connectivityProvider.removeListener(networkListener);
        connectivityProvider.stopMonitoring(activity);
    }

    /**
     * Passes false to updateActivity, while showSplashAd passes true for the same call.
     */
    private void refreshAdsOnActivity(@Nullable Activity activity) {
        if (activity != null) {
            FAdsUtils.updateActivity(activity, getRewardedAdsCore(activity), false);
        }
    }

    /**
     * Compares canonical class names, not instances. A null activity becomes an empty key, and any
     * class whose canonical name is null yields false.
     */
    private boolean isCurrentActivity(@Nullable Activity activity) {
        final String key = activity != null ? activity.getClass().getCanonicalName() : "";
        return key != null && getCurrentActivity() != null && key.equals(getCurrentActivity().getClass().getCanonicalName());

    }

    /**
     * Returns early when the module is disabled or the activity is null. Otherwise it starts
     * monitoring, builds the composite reporter and merges the stored CCPA flag into the config.
     */
    private void initThirdParty(Activity activity) {
        if (!enabled) {
            FAdsUtils.log("FAds disabled");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_THIRDPARTY, "fads_disabled");

            return;
        }
        if (activity == null) {
            FAdsUtils.log("FAds initialization error: activity is null");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_THIRDPARTY, "activity_null");

            return;
        }

        startNetworkMonitoring(activity);
        refreshAdsOnActivity(activity);

        getReporter(activity);
        // A CCPA flag stored as true keeps the config flag true even if the loaded config had it
        // false.
        config.setCcpaApply(config.isCcpaApply() || FAdsUtils.getBoolean(activity, "ccpa_apply"));


        FAdsStepTracker.track(FAdsStep.INITIALIZATION_THIRDPARTY, "1");
        logBannerStatus(activity);
        // Honours a showBanner request made before initialization, because showBanner records
        // bannerEnabled before its checks.
        showBannerIfNeeded(activity, bannerTag, bannerPlacement);

        if (interstitialEnabled) {
            initInterstitial(activity);
        }
        if (rewardedEnabled) {
            initRewarded(activity);
            // Loads only when the new or reused controller is neither loading nor already loaded,
            // to avoid a duplicate request.
            if (rewarded != null && !rewarded.isLoading() && !rewarded.isRewardedLoaded()) {
                FAdsUtils.log("rewarded load called from initAllInternalThings");
                loadRewardedIfNeeded();
            }
        }
    }

    boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Deactivates both fullscreen controllers so they stop acting while the activity is paused.
     * The banner gets showBanner.
     */
    protected void pauseAds() {
        if (banner != null) {
            banner.showBanner();
        }
        if (interstitial != null) {
            interstitial.setActive(false);
        }
        if (rewarded != null) {
            rewarded.setActive(false);
        }
    }

    /**
     * The rewarded controller is moved to the resumed activity even while the module is disabled.
     * Everything else is reactivated only while enabled is true.
     */
    protected void resumeAds(Activity activity) {
        if (rewarded != null) {
            rewarded.setActivity(activity);

        }
        if (enabled) {
            if (banner != null) {
                banner.isReloadPending();
                showBannerIfNeeded(activity, bannerTag, bannerPlacement);

            }
            if (interstitial != null) {
                interstitial.setActive(true);
                interstitial.enableProtectionIfNotReceived();
            }

            if (rewarded != null) {
                rewarded.setActive(true);
                rewarded.enableProtectionIfClosed();
            }
        }
    }

    /**
     * The stored flag only ever gets written as true, so once set it sticks. For example, stored
     * true and a call with false still leave the config's CCPA flag true.
     */
    protected void applyCcpa(Activity activity, boolean isCcpaApply) {
        boolean isInDeviceDB = false;
        if (activity != null) {
            isInDeviceDB = FAdsUtils.getBoolean(activity, "ccpa_apply");
            if (isCcpaApply) {
                FAdsUtils.putBoolean(activity, "ccpa_apply", true);
            }
        }
        config.setCcpaApply(isCcpaApply || isInDeviceDB);
    }

    /**
     * Ends the initializing phase and marks the module initialized in one step.
     */
    protected void resetFlags() {
        initializing = false;
        initialized = true;
    }

    /**
     * Returns true when the device is a tablet according to AdmobInitializer or when gdprOverride
     * is Boolean.TRUE. A non-tablet with a null or false override gives false.
     */
    protected final boolean isBannerPossible(@NonNull Activity activity) {
        final boolean isTabletSupported = AdmobInitializer.INSTANCE.isTablet(activity);
        if (!isTabletSupported && (gdprOverride == null || !gdprOverride)) {
            return false;
        }
        return true;
    }

    /**
     * Calls updateActivity with true, unlike refreshAdsOnActivity, right before the config loads.
     */
    private void showSplashAd(@Nullable final Activity activity) {
        if (activity != null) {
            FAdsUtils.updateActivity(activity, getRewardedAdsCore(activity), true);
        }
    }

    /**
     * Creates the LTV2 reporter if needed, so it can be called before the ad formats exist.
     */
    protected double getRevenue(Activity activity) {
        final Ltv2Reporter ltvReporter = getLtv2Reporter(activity);
        return ltvReporter.getRevenue();
    }

    /**
     * With banner, foreground and no fullscreen showing, refresh is turned off, and a delay of 0
     * is set too if the banner is meant to be visible. If a fullscreen ad is showing, only refresh
     * is turned off. Otherwise nothing changes.
     */
    private void resetBannerCustomPause() {
        if (bannerAllowed && banner != null && AppForeground.isAppInForeground()
                && !isInterstitialShowing()
                && !isRewardedShowing()) {
            banner.setRefreshEnabled(false);
            if (bannerEnabled) {
                banner.setRefreshDelay(0);
            }
        } else if (bannerAllowed && banner != null && AppForeground.isAppInForeground()) {
            banner.setRefreshEnabled(false);
            FAdsUtils.log("banner reset custom pause mode ");
        } else {
            FAdsUtils.log("banner can't reset custom pause mode ");
        }
    }

    /**
     * Builds the banner if it or its container is missing and attaches a detached container. If
     * the banner's stored activity differs from this one, the container is moved to the new
     * activity. It then attaches the activity and tries to show the banner.
     */
    private void reloadBannerIfNeeded(Activity activity) {
        if (banner == null || bannerContainer == null) {
            initBanner(activity);
        }
        if (bannerContainer != null && bannerContainer.getParent() == null) {
            addBannerToLayout(activity);
        }
        if (banner != null) {
            if (banner.getAdSize() != null && !banner.getAdSize().equals(activity)) {
                removeBannerView();
                addBannerToLayout(activity);
            }
            banner.attachActivity(activity);
            showBannerAfterPause(banner);
        }
    }

    /**
     * showCalled is set before showRewarded so that isRewardedShowing blocks an interstitial
     * started during the show. Banner refresh is restarted, and restartAdsOnResume is registered
     * to rebuild rewarded when the flow ends.
     */
    protected void showRewardedAd(@Nullable final String placement, @Nullable final String tag) {
        if (rewarded != null && rewarded.isRewardedLoaded()) {
            if (!rewarded.isShowCalled() && !isInterstitialShowing()) {
                rewarded.setShowCalled(true);
                scheduleBannerRestart();
                rewarded.setFlowCallback(this::restartAdsOnResume);
                rewarded.showRewarded(placement, tag);
                FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "1");

            } else {
                FAdsUtils.log("error: rewarded or interstitial show already called ");
            }

        } else {
            FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "0");
        }
    }

    protected boolean isLogEnabled() {
        return config.isLogEnabled();
    }

    protected boolean isReady() {
        return isInitialized();
    }

    protected boolean isInitialized() {
        return initialized;
    }

    private boolean isSdkReady() {
        return isInitialized();
    }

    /**
     * Synchronized access to the final config field. Several call sites use config directly
     * instead.
     */
    private synchronized FAdsParams getConfig() {
        return config;
    }

    /**
     * Acts only while the container has no parent. Adaptive sizing needs both adaptive feature
     * flags. The size is recomputed when none exists or when not adaptive, so an existing adaptive
     * size is kept. Any exception, including a null container, is caught and logged.
     */
    private void addBannerToLayout(Activity activity) {
        try {
            if (bannerContainer.getParent() == null) {
                final boolean tryUseAdaptive = getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER)
                        && getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG);
                if (getConfig().getFAdsBannerSize() == null || !tryUseAdaptive) {
                    applyBannerSize(activity, tryUseAdaptive);
                }
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.getFAdsBannerSize().getWidth(), config.getFAdsBannerSize().getHeight());
                // Pins the container to the bottom, horizontally centred, over the activity's
                // content.
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                bannerContainer.setLayoutParams(params);
                bannerContainer.setBackgroundColor(tryUseAdaptive ? getAdaptiveBgColor() : Color.TRANSPARENT);
                activity.addContentView(bannerContainer, params);

                FAdsUtils.log("banner addFrameLayout ok: " + params.bottomMargin + "; " + params.width + "; " + params.height);
            }
        } catch (Exception e) {
            FAdsUtils.log("banner addFrameLayout error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Detaches the container from its current parent, if any, while keeping the container object.
     */
    private void removeBannerView() {
        try {
            if (bannerContainer != null && bannerContainer.getParent() != null) {
                ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);

            }
        } catch (Exception e) {
            FAdsUtils.log("banner removeFrameLayout error: " + e.getLocalizedMessage());
        }
    }


    /**
     * hideBanner runs first and clears bannerEnabled. The view is then removed and the controller
     * destroyed, and the container is dropped so a later initBanner builds a new one.
     */
    private void unsubscribeBanner() {
        try {
            hideBanner();
            removeBannerView();
            bannerContainer = null;
            if (banner != null) {
                banner.destroyBanner();
            }
            banner = null;
            FAdsUtils.log("bannerUnsubscribe ");
        } catch (Exception e) {
            FAdsUtils.log("bannerUnsubscribe " + e.getLocalizedMessage());
        }
    }

    /**
     * The AdMob callback may arrive off the main thread, so handling is moved onto the UI thread
     * through the thread runner.
     */
    private Unit onInitialized(Activity activity, InitializationStatus status) {
        getRewardedAdsCore(activity).runOnUiThread(() -> handleInitStatus(activity, status));
        return Unit.INSTANCE;
    }

    /**
     * Without the custom timeout, every status callback runs initSdks. With it, only the first
     * trigger does. The status is passed to the timeout use case either way.
     */
    private Unit handleInitStatus(Activity activity, InitializationStatus status) {
        if (getInitUseCase(activity).isCustomTimeoutEnabled()) {
            if (customTimeoutPending) {
                initSdks(activity);
                customTimeoutPending = false;
            }
        } else {
            initSdks(activity);
        }

        getInitUseCase(activity).onInitializationStatus(status);
        return Unit.INSTANCE;
    }

    /**
     * Catches Throwable so a failed recreation scheduled from selectBannerHeight is only logged.
     */
    private Unit applyAdaptiveBanner(Activity activity) {
        try {
            recreateBanner(activity);
        } catch (Throwable t) {
            FAdsUtils.log("applyAdaptiveBanner error: " + t.getLocalizedMessage());
        }
        return Unit.INSTANCE;
    }

    /**
     * Sets each network's log flag inside one try block. If one network's classes are missing at
     * runtime, the NoClassDefFoundError skips the networks after it.
     */
    private void setLogInternal() {
        try {
            FyberConsent.INSTANCE.setLogEnabled(isLogEnabled());
            IronSourceConsent.INSTANCE.setLogDebug(isLogEnabled());
            UnityAdsNetwork.INSTANCE.setLogEnabled(isLogEnabled());
            OguryConsent.INSTANCE.setLogEnabled(isLogEnabled());
            InMobiConsentHandler.INSTANCE.setLogEnabled(isLogEnabled());
            AppLovinConsent.INSTANCE.setLogEnabled(getCurrentActivity(), isLogEnabled());
        } catch (java.lang.NoClassDefFoundError e) {
            FAdsUtils.log("setLogInternal: NoClassDefFoundError onError: " + e.getLocalizedMessage());
        } catch (Throwable t) {
            FAdsUtils.log("setLogInternal: onError: " + t.getLocalizedMessage());
        }
    }

    /**
     * Runnable body for scheduleTimeoutProtection. It returns Unit so it fits the runner's lambda
     * type.
     */
    private static Unit delayedSetup(Activity activity) {
        PreInitFlags.removePreInitCancelled(activity);
        return Unit.INSTANCE;
    }

    private Unit initNetworksAsync(Activity activity) {
        initNetworks(activity);
        return Unit.INSTANCE;
    }

    /**
     * A missing Amazon SDK raises NoClassDefFoundError, which is logged like any other failure so
     * initialization continues.
     */
    private void initAmazon(Activity activity) {
        try {
            AmazonAdapter.INSTANCE.init(activity, config);
        } catch (java.lang.NoClassDefFoundError e) {
            FAdsUtils.log("Amazon NoClassDefFoundError onError: " + e.getLocalizedMessage());

        } catch (Exception e) {
            FAdsUtils.log("Amazon initializeSdk error " + e.getLocalizedMessage());
        }
    }

    /**
     * Same guard as initAmazon, applied to configuring PubMatic with the store URL and log flag.
     */
    private void initPubmatic() {
        try {
            PubMaticNetwork.PubMaticConfig.configure(getConfig().getPubmaticAppStoreUrl(), getConfig().isLogEnabled());
        } catch (java.lang.NoClassDefFoundError e) {
            FAdsUtils.log("Pubmatic NoClassDefFoundError onError: " + e.getLocalizedMessage());

        } catch (Exception e) {
            FAdsUtils.log("Pubmatic initializeSdk error " + e.getLocalizedMessage());
        }
    }

    /**
     * With IS_AD_INSPECTOR_ENABLED on, the inspector opens 5000 ms later on the UI thread, and
     * destroy cancels it through stopAll.
     */
    private void scheduleAdInspector(Activity activity) {
        if (activity != null && getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.IS_AD_INSPECTOR_ENABLED)) {
            getRewardedAdsCore(activity).runOnUiThreadDelayed(() -> initAdInspector(activity), 5000);
        }
    }

    private Unit initAdInspector(Activity activity) {
        openAdInspector(activity);
        return Unit.INSTANCE;
    }

    /**
     * The custom-timeout clock starts before the AdMob initialization request, so the timeout
     * covers the whole AdMob start.
     */
    private void initNetworks(Activity activity) {
        getInitUseCase(activity).initializeWithTimeout(() -> restoreCustomTimeout(activity));
        AdmobInitializer.INSTANCE.initialize(
                activity,
                listener,
                getConfig(),
                (InitializationStatus status) -> onInitialized(activity, status)
        );
    }

    /**
     * Fallback for when AdMob has not reported in time. The pending flag makes sure only one of
     * this path and handleInitStatus runs initSdks.
     */
    private void restoreCustomTimeout(Activity activity) {
        if (customTimeoutPending) {
            FAdsUtils.log("[FAdsCustomTimeoutInitUseCase] protection activated, custom timeout");
            initSdks(activity);
            customTimeoutPending = false;
        }
    }

    /**
     * Checks the banner, then the interstitial, then the rewarded controller, and returns the
     * first activity found. It returns null when none holds one, such as before any format is
     * built.
     */
    private Activity getCurrentActivity() {
        if (banner != null && banner.getAdSize() != null) {
            return banner.getAdSize();
        } else if (interstitial != null && interstitial.getActivity() != null) {
            return interstitial.getActivity();
        } else if (rewarded != null && rewarded.getActivity() != null) {
            return rewarded.getActivity();
        }
        return null;
    }

    /**
     * Clears the stored pre-init cancel flag (PreInitFlags) 3000 ms later on the task runner, only
     * when it is set.
     */
    private void scheduleTimeoutProtection(Activity activity) {
        if (PreInitFlags.isPreInitCancelled(activity)) {
            getRewardedAdsCore(activity)
                    .runOnUiThreadDelayed(() -> delayedSetup(activity), 3000L);
        }
    }

    /**
     * An all-empty set of ad units is only logged and tracked. Initialization still goes ahead.
     */
    private void initAdUnits(Activity activity, String adsConfig, boolean fromDefault) {
        FAdsUtils.log("Try to initialize with adUnits:\n" +
                "banner: " + config.getAdUnitBanner() + "\n" +
                "interstitial: " + config.getAdUnitInterstitial() + "\n" +
                "rewarded: " + config.getAdUnitRewarded());
        if (TextUtils.isEmpty(config.getAdUnitBanner()) &&
                TextUtils.isEmpty(config.getAdUnitInterstitial()) &&
                TextUtils.isEmpty(config.getAdUnitRewarded())) {
            FAdsUtils.log("All adUnits are empty!!! ");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_ADMOB, "all_adunits_empty");

        }
        AdmobInitializer.INSTANCE.applyRestrictedDataProcessing(activity, config);
        if (listener != null) {
            // The ad_initialized event is marked ok_cache when the config came from the cache and
            // ok_downloaded otherwise.
            HashMap<String, String> eventInfo = FAdsUtils.buildEventParams(activity, adsConfig, config);

            eventInfo.put("state", fromDefault ? "ok_cache" : "ok_downloaded");

            listener.FAdsEvent("ad_initialized", eventInfo, FAdsPriority.DEFAULT.getPriority());
        } else {
            FAdsUtils.logError("Important error, listener is null.");
        }
        try {
            // With CCPA opt-out, the Meta SDK gets the LDU option with two zero arguments.
            // Otherwise an empty option list clears it. A missing SDK is tolerated.
            if (config.isCcpaOptOut()) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else {
                AdSettings.setDataProcessingOptions(new String[]{});
            }
        } catch (java.lang.NoClassDefFoundError e) {
            FAdsUtils.log("Facebook NoClassDefFoundError onError: " + e.getLocalizedMessage());

        } catch (Exception e) {
            FAdsUtils.log("AdSettings setDataProcessingOptions error " + e.getLocalizedMessage());
        }
        startSdkInit(activity);
    }

    /**
     * Moves banner recreation onto the UI thread, since selectBannerHeight can be reached from any
     * caller.
     */
    private void scheduleAdaptiveBanner(Activity activity) {
        getRewardedAdsCore(activity).runOnUiThread(() -> applyAdaptiveBanner(activity));

    }

    /**
     * Logging can only be switched on this way. For example, with logging already true,
     * setLogging(false) keeps it true.
     */
    protected void setLogging(boolean isLog) {
        config.setLogEnabled(isLog || config.isLogEnabled());
        setLogInternal();
    }

    /**
     * Uses class-name comparison, so stopping a different instance of the current activity's class
     * does not notify the listener.
     */
    private void notifyFullscreenEnded(Activity activity) {
        if (!isCurrentActivity(activity)) {
            FAdsSafeExtensionsKt.consumeIfNotNull(listener, FAdsAdmobMediationListener::FAdsEndedFullscreen);
        }
    }

    /**
     * The color is derived from the request count through colorToArgb. A count of 0 leaves the
     * color at 0, and any exception is logged and also returns 0.
     */
    @ColorInt
    private int getAdaptiveBgColor() {
        int color = 0;
        try {
            final int value = config.getRequestCount();
            final int[] colors = FAdsUtils.colorToArgb(value);
            if (value != 0) {
                color = Color.argb(colors[0], colors[1], colors[2], colors[3]);
            }
        } catch (Exception e) {
            FAdsUtils.log("banner getAdaptiveBGColor error: " + e.getLocalizedMessage());
        }
        return color;
    }

    /**
     * True only when a banner exists and both adaptive flags are on.
     */
    protected boolean isAdaptiveBannerEnabled() {
        boolean isEnableFeature = getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG);
        boolean isEnabledUseCase = getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER);
        return (banner != null && isEnabledUseCase && isEnableFeature);
    }

    /**
     * The banner's cached adaptive flag is compared with the config flag. With no banner the
     * cached flag is false, so a config flag of true always recomputes the size, turns
     * interstitial preload on and schedules the banner to be recreated. The method returns the
     * size's Y value.
     */
    private int selectBannerHeight(final Activity a) {
        boolean getCachedFlag = banner != null && banner.getAdaptiveSize();
        final boolean isAdaptive = getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG);
        if (getConfig().getFAdsBannerSize() == null) {
            applyBannerSize(a, isAdaptive);
        }
        if (getCachedFlag != isAdaptive) {
            getConfig().setFAdsBannerSize(AdmobInitializer.INSTANCE.createBannerSize(a, isBannerPossible(a), getFeatureProvider(getConfig()).isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG)));
            getConfig().setInterstitialPreload(true);
            scheduleAdaptiveBanner(a);
        }
        return getConfig().getFAdsBannerSize().getY();
    }

    /**
     * The size depends on isBannerPossible and the adaptive choice, and it is stored in the shared
     * config.
     */
    private void applyBannerSize(Activity activity, boolean isAdaptive) {
        FAdsBannerSize bannerSize = AdmobInitializer.INSTANCE.createBannerSize(activity, isBannerPossible(activity), isAdaptive);
        config.setFAdsBannerSize(bannerSize);
    }

    /**
     * The runner holds the first activity it receives only through a WeakReference. Later
     * activities do not rebind it until destroy clears it.
     */
    private FAdsThreadRunner getRewardedAdsCore(Activity activity) {
        if (uiRunner == null) {
            uiRunner = new FAdsThreadRunnerImpl(new WeakReference<>(activity));
        }
        return uiRunner;
    }

    private com.lanbezo.admobmediation.networks.utils.VersionPrinter getVersionCollector() {
        if (versionCollector == null) {
            versionCollector = new com.lanbezo.admobmediation.networks.utils.AdapterVersionCollector();
        }
        return versionCollector;
    }

    private com.lanbezo.admobmediation.reporting.LtvReporter getRevenueReporter(@NonNull Activity activity) {
        if (revenueReporter == null) {
            revenueReporter = new com.lanbezo.admobmediation.reporting.LtvReporter(
                    getRewardedAdsCore(activity),
                    getInterstitialAdsCore(activity),
                    config
            );
            revenueReporter.setListener(listener);
        }
        return revenueReporter;
    }

    private com.lanbezo.admobmediation.usecases.FAdsInstallDaysProvider getInstallDaysProvider() {
        if (installDaysProvider == null) {
            installDaysProvider = new com.lanbezo.admobmediation.usecases.FAdsCountDaysFromInstallUseCase();
        }
        return installDaysProvider;
    }

    private com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker getImpressionTracker() {
        if (impressionTracker == null) {
            impressionTracker = new com.lanbezo.admobmediation.usecases.FAdsCustomImpressionUseCase(getInstallDaysProvider());
        }
        return impressionTracker;
    }

    /**
     * The params argument is used only on the first call. After that the cached gate is returned
     * whatever is passed.
     */
    private synchronized com.lanbezo.admobmediation.featureprovider.FeatureGate getFeatureProvider(@NonNull FAdsParams params) {
        if (featureGate == null) {
            featureGate = new com.lanbezo.admobmediation.featureprovider.FeatureProvider(params);
        }

        return featureGate;
    }

    /**
     * Captures the listener current at first call. setListener does not update it later.
     */
    private com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker getBackgroundTracker(FAdsParams config) {
        if (backgroundTracker == null) {
            backgroundTracker = new com.lanbezo.admobmediation.usecases.FAdsBackgroundTimeTrackingUseCase(listener, getFeatureProvider(config), config);
        }
        return backgroundTracker;
    }

    /**
     * Shows only when a caller asked for the banner, using the remembered tag and placement.
     */
    private void showBannerIfNeeded(Activity activity, String tag, String placement) {
        if (bannerEnabled) {
            showBanner(activity, tag, placement);
        }
        FAdsUtils.log("FAds showBannerIfNeed: " + bannerEnabled);
    }

    /**
     * Built once from the params of the first call.
     */
    private com.lanbezo.admobmediation.banner.FAdsBannerDelaysProvider getBannerUseCase(FAdsParams params) {
        if (bannerUseCase == null) {
            bannerUseCase = new com.lanbezo.admobmediation.banner.FAdsBannerDelaysProviderImpl(params);
        }

        return bannerUseCase;
    }

    /**
     * Rebuilds only while the banner is allowed and the controller accepts the configured banner
     * ad unit.
     */
    private void recreateBannerIfParamsChanged(Activity activity, @NonNull com.lanbezo.admobmediation.banner.BannerAdController2 banner) {
        if (bannerAllowed && banner.isNetworkAllowed(config.getAdUnitBanner())) {
            FAdsUtils.log("recreate the banner in case new FAdsParams");
            recreateBanner(activity);
        }
    }

    /**
     * The view is removed before the controller is destroyed, and the container is dropped so
     * initBanner builds both anew. The banner is then re-shown if it was requested.
     */
    private void recreateBanner(final Activity activity) {
        FAdsUtils.log("recreate banner");
        removeBannerView();
        if (banner != null) {
            banner.destroyBanner();
        }
        banner = null;
        bannerContainer = null;
        initBanner(activity);
        showBannerIfNeeded(activity, bannerTag, bannerPlacement);
    }

    /**
     * The request is recorded before any check, so a call made before initialization or before
     * enabling is honoured later. The listener gets the position only while the container is
     * attached.
     */
    protected void showBanner(Activity activity, @Nullable String tag, @Nullable String placement) {
        bannerEnabled = true;
        bannerTag = tag;
        bannerPlacement = placement;

        if (!isSdkReady()) {
            FAdsUtils.log("banner can't be added. module didn't init");
            FAdsStepTracker.track(FAdsStep.SHOW_BANNER, "fads_not_init");

            return;
        }
        if (!bannerAllowed) {
            FAdsUtils.log("banner can't be added. module disabled");
            FAdsStepTracker.track(FAdsStep.SHOW_BANNER, "fads_disabled");

            return;
        }

        if (config.getAdUnitBanner().isEmpty()) {
            FAdsUtils.log("banner can't be added. adUnit is empty");
            FAdsStepTracker.track(FAdsStep.SHOW_BANNER, "no_adunit");

            return;
        }
        FAdsUtils.log("banner show called");
        if (listener != null) {
            reloadBannerIfNeeded(activity);
            if (banner != null && config.getFAdsBannerSize() != null) {
                banner.setTag2(tag);
                banner.setPlacement(placement);
                int width = config.getFAdsBannerSize().getWidth();
                int height = config.getFAdsBannerSize().getHeight();
                if (bannerContainer != null && bannerContainer.getParent() != null) {
                    listener.FAdsBannerPosition(bannerContainer, width, height);
                }
                FAdsStepTracker.track(FAdsStep.SHOW_BANNER, "1");

            }
        } else {
            FAdsStepTracker.track(FAdsStep.SHOW_BANNER, "listener null");

        }
    }

    /**
     * Clears the show request even before initialization, so initThirdParty will not show the
     * banner later.
     */
    protected void hideBanner() {
        bannerEnabled = false;
        if (!isInitialized()) {
            return;
        }
        FAdsUtils.log("banner hide called");
        hideBannerView();
    }

    /**
     * With precaching off and nothing loaded, it passes 0, the value of View.VISIBLE, to
     * setBannerPosition.
     */
    private void showBannerAfterPause(@NonNull com.lanbezo.admobmediation.banner.BannerAdController2 banner) {
        FAdsUtils.log("tryToShowBannerAfterPause, isBannerPause: " + banner.isPrecacheEnabled());
        if (!banner.isPrecacheEnabled()) {
            FAdsUtils.log("tryToShowBannerAfterPause isPossibleShowBanner: true");
            if (!banner.isLoaded2()) {
                FAdsUtils.log("tryToShowBannerAfterPause isNeedOnScreen: false");
                banner.setBannerPosition(0);
            }
            banner.isReloadPending();
        } else {
            FAdsUtils.log("try to bannerShowInternal after pause ");
        }
    }

    /**
     * Converts seconds to milliseconds, truncating toward zero. For example, 1.5 gives 1500 and
     * 0.0005 gives 0.
     */
    protected void setTouchDelays(float interstitialSec, float rewardedSec) {
        config.setDelayInterstitial((long) (interstitialSec * 1000));
        config.setDelayRewarded((long) (rewardedSec * 1000));
    }

    /**
     * Checks run in a fixed order and return at the first match. Initialization, controller,
     * enabled-flag and ad-unit failures return LOADING; the interstitial delay returns CLICKED;
     * the rewarded checks return FAILED; the remaining states follow from loaded and showCalled.
     */
    protected int canShowInterstitial() {
        long currentTime = SystemClock.elapsedRealtime();
        HashMap<String, String> eventInfo = new HashMap<>();

        if (!isInitialized()) {
            FAdsUtils.log("interstitial can't be shown. module didn't init");

            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "fads_not_init");
            return FAdsAdState.LOADING;
        }

        if (interstitial == null) {
            FAdsUtils.log("interstitial can't be shown. interstitial didn't initialize");
            if (getCurrentActivity() != null) {
                eventInfo.put("connection", FAdsConnectivity.getConnectionName(getCurrentActivity(), false));
            }
            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "int_not_init");
            return FAdsAdState.LOADING;
        } else if (!interstitialEnabled) {
            FAdsUtils.log("interstitial can't be shown. module disabled");
            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "fads_disabled");

            return FAdsAdState.LOADING;
        }

        if (TextUtils.isEmpty(config.getAdUnitInterstitial())) {
            FAdsUtils.log("interstitial can't be show. adUnit is empty");
            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "no_adunit");
            return FAdsAdState.LOADING;
        }

        // For example, with a 30000 ms delay, a last event 10000 ms ago and no show in progress,
        // "10" is logged and CLICKED is returned. The integer division rounds the seconds down.
        if (currentTime - interstitial.getLastEventTime() < config.getDelayInterstitial() && !interstitial.isShowCalled()) {
            eventInfo.put("time", "" + (currentTime - interstitial.getLastEventTime()) / 1000)
            ;
            FAdsUtils.logWithParams("interstitial skip by inter delay", eventInfo);
            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "int_skip_int");
            return FAdsAdState.CLICKED;
        }

        // Any rewarded controller that is not dismissed blocks the interstitial, whatever its
        // timing.
        if (rewarded != null && !rewarded.isDismissed()) {
            eventInfo.put("time", "" + (currentTime - rewarded.getLastEventTime()) / 1000)
            ;
            FAdsUtils.logWithParams("interstitial skip by rewarded delay", eventInfo);
            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "int_skip_rwrd");

            return FAdsAdState.FAILED;
        }


        // Also blocks while less than the rewarded delay has passed since the rewarded
        // controller's last event.
        if (rewarded != null && currentTime - rewarded.getLastEventTime() < config.getDelayRewarded()) {
            eventInfo.put("time", "" + (currentTime - rewarded.getLastEventTime()) / 1000)
            ;
            FAdsUtils.logWithParams("interstitial skip by rewarded delay", eventInfo);
            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "int_skip_rwrd");

            return FAdsAdState.FAILED;
        }

        // Not loaded and not showing returns SHOWN. Not loaded but showing returns LOADED.
        if (!interstitial.isLoaded() && !interstitial.isShowCalled()) {
            if (getCurrentActivity() != null) {
                eventInfo.put("connection", FAdsConnectivity.getConnectionName(getCurrentActivity(), false));
            }
            FAdsUtils.log("interstitial state READY_STATE_NOT_CACHED");

            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "needed");

            return FAdsAdState.SHOWN;

        } else if (!interstitial.isLoaded() && interstitial.isShowCalled()) {
            FAdsUtils.log("interstitial state READY_STATE_SOMETHING_PRESENTED");

            return FAdsAdState.LOADED;

        } else if (rewardedEnabled && rewarded != null && interstitial.isLoaded() && rewarded.isShowCalled()) {
            FAdsUtils.log("interstitial state, but rewarded READY_STATE_SOMETHING_PRESENTED");

            return FAdsAdState.LOADED;
        } else if (interstitial.isLoaded()) {
            FAdsUtils.log("interstitial state READY_STATE_LOADED");

            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "1");
            return FAdsAdState.IDLE;
        }
        return FAdsAdState.SHOWN;
    }

    /**
     * Shows only a loaded interstitial while the app is in the foreground and no rewarded is
     * showing. showCalled is set first so concurrent show calls are rejected, and restartAds is
     * registered to rebuild the ads after the flow.
     */
    protected void showInterstitial(@Nullable final String placement, @Nullable final String tag) {
        if (interstitial != null && interstitial.isLoaded() && AppForeground.isAppInForeground()) {
            if (!interstitial.isShowCalled() && !isRewardedShowing()) {
                interstitial.setShowCalled(true);
                scheduleBannerRestart();
                interstitial.setPlacement(placement);
                interstitial.setTag(tag);
                interstitial.setWaterfallCallback(this::restartAds);
                interstitial.showAd();
                FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "1");

            } else {
                FAdsUtils.log("error: interstitial or rewarded show already called ");
            }

        } else {
            FAdsStepTracker.track(FAdsStep.SHOW_INTERSTITIAL, "0");

        }
    }

    /**
     * Skipped entirely when SHOULD_DISABLE_CONSENT_INIT_SDK is on or the activity is null.
     * Otherwise ConsentUpdater pushes the current consent state to all networks.
     */
    private void passConsentToSdks(Activity activity, FAdsConsentManager consent) {
        final FeatureFlag FEAT_CONSENT_INIT = FeatureFlag.SHOULD_DISABLE_CONSENT_INIT_SDK;
        if (!getFeatureProvider(config).isFeatureEnabled(FEAT_CONSENT_INIT)) {
            if (activity != null) {
                ConsentUpdater dispatcher = ConsentUpdater.INSTANCE;
                dispatcher.updateAll(activity, consent);
                FAdsUtils.log("Pass consent to third party SDKs: " +
                        "isConsentAgree - " + consent.getConsentStatus() +
                        ", ccpaOptOut - " + consent.getAgeRestricted());
            }
        }
    }

    /**
     * The same Boolean is kept locally for isBannerPossible and written into the config as its
     * tablet flag.
     */
    protected synchronized void setGdprOverride(Boolean isTablet) {
        this.gdprOverride = isTablet;
        this.config.setTablet(isTablet);
    }

    protected void setUserId(@Nullable String userId) {
        config.setUserId(userId);
    }

    /**
     * getAdaptiveBgColor reads this count to pick the adaptive banner background.
     */
    protected void setRequestCount(int requestCount) {
        if (this.config != null) {
            this.config.setRequestCount(requestCount);
        }
    }

    /**
     * Negative values are ignored. A valid value creates the install-days provider if needed.
     */
    protected void setInstallDays(int installDays) {
        if (installDays >= 0) {
            getInstallDaysProvider().setInstallDays(installDays);
        }
    }

    /**
     * isApply goes to the child-directed setting and isOptOut to the age-restricted setting and
     * the config. With no activity given, the current activity is used, and applyCcpa still
     * updates the config when both are null.
     */
    protected void setCcpa(Activity activity, boolean isApply, boolean isOptOut) {
        FAdsUtils.log("FAds setCCPA isApply, isOptOut: " + isApply + ", " + isOptOut);
        consent.setChildDirected(isApply);
        consent.setAgeRestricted(isOptOut);
        config.setCcpaOptOut(isOptOut);
        if (activity == null) {
            activity = getCurrentActivity();
        }
        if (activity != null) {
            AdmobInitializer.INSTANCE.applyRestrictedDataProcessing(activity, config);
        }
        applyCcpa(activity, isApply);
    }

    /**
     * Created on first use on the main looper, so the runnables posted through it run on the UI
     * thread.
     */
    protected Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected void trackEvent(String eventName, String eventData) {
        com.lanbezo.admobmediation.usecases.ImmediateEventsUseCase.Companion.putAdjustToken(eventName, eventData);
    }

    protected String getTagName() {
        return FAdsStepTracker.getTag();
    }

    /**
     * A null or empty url is replaced by the cached config, and then counts as local. gdprOverride
     * defaults to the tablet check only if no one set it earlier. Monitoring and the activity
     * update happen before the config loads, and a config that failed to initialize stops
     * everything.
     */
    protected void initialize(Activity activity, String url, String appId, String mFadsFlavour) {
        boolean isLocalUrl = url == null || url.isEmpty();
        if (isLocalUrl) {
            url = FAdsUtils.getCachedConfig(activity);
        }
        if (gdprOverride == null) {
            setGdprOverride(AdmobInitializer.INSTANCE.isTablet(activity));
        }
        boolean finalIsLocalUrl = isLocalUrl;
        startNetworkMonitoring(activity);
        showSplashAd(activity);
        FAdsUtils.loadConfig(activity, config, url, appId, mFadsFlavour, listener);
        if (!config.isInitialized()) {
            FAdsUtils.logError("Default config file corrupted");
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_CONFIG, "defconf_corrupted");
            return;
        }
        FAdsStepTracker.track(FAdsStep.INITIALIZATION_CONFIG, isLocalUrl ? "cache" : "remote");
        // The rest of initialization is posted to the main handler instead of run inline. The
        // flavour string becomes the adsConfig value for the ad_initialized event.
        FAdsUtils.postOnHandler(getHandler(), () -> initAdsWithConfig(activity, mFadsFlavour, finalIsLocalUrl));
    }

    /**
     * Updates the stored listener and pushes it to the interstitial, the banner and the three
     * reporters, if they exist. The rewarded controller and the use cases built with a listener
     * keep the one they were given.
     */
    protected final synchronized void setListener(FAdsAdmobMediationListener listener) {
        this.listener = listener;
        if (interstitial != null) {
            interstitial.setListener(listener);
        }

        if (banner != null) {
            banner.setMediationListener(listener);
        }

        if (revenueReporter != null) {
            revenueReporter.setListener(listener);
        }
        if (ltv2Reporter != null) {
            ltv2Reporter.setListener(listener);
        }
        if (adjustReporter != null) {
            adjustReporter.setListener(listener);
        }
    }

    /**
     * Same gating order as canShowInterstitial. Once the controller passes its checks, a load in
     * progress or finished together with showCalled returns LOADED, nothing loaded and not showing
     * returns SHOWN, and a loaded ad with no show in progress returns IDLE.
     */
    protected int showRewarded() {
        if (!isInitialized()) {
            FAdsUtils.log("rewarded can't be shown. module didn't init");

            FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "fads_not_init");
            return FAdsAdState.LOADING;
        }

        if (rewarded == null) {
            FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "need");
            FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "rwrd_not_init");
            return FAdsAdState.LOADING;
        } else if (!rewardedEnabled) {
            FAdsUtils.log("rewarded can't be shown. module disabled");
            FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "fads_disabled");

            return FAdsAdState.LOADING;
        }

        if (TextUtils.isEmpty(config.getAdUnitRewarded())) {
            FAdsUtils.log("rewarded can't be shown. adUnit is empty");
            FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "no_adunit");

            return FAdsAdState.LOADING;
        }


        if (!rewarded.isRewardedLoaded() && !rewarded.isShowCalled()) {
            FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "1");
            FAdsUtils.log("rewarded READY_STATE_NOT_CACHED");
            return FAdsAdState.SHOWN;

        } else if (rewarded.isRewardedLoaded() && rewarded.isShowCalled()) {
            FAdsUtils.log("rewarded READY_STATE_SOMETHING_PRESENTED");
            return FAdsAdState.LOADED;

        } else if (!rewarded.isRewardedLoaded() && rewarded.isShowCalled()) {
            FAdsUtils.log("rewarded READY_STATE_SOMETHING_PRESENTED");
            return FAdsAdState.LOADED;

        } else if (interstitialEnabled && interstitial != null && rewarded.isRewardedLoaded() && interstitial.isShowCalled()) {
            FAdsUtils.log("rewarded state, but Interstitial READY_STATE_SOMETHING_PRESENTED");

            return FAdsAdState.LOADED;

        } else if (rewarded.isRewardedLoaded()) {
            FAdsStepTracker.track(FAdsStep.SHOW_REWARDED, "1");
            FAdsUtils.log("rewarded READY_STATE_LOADED");
            return FAdsAdState.IDLE;
        } else {
            return FAdsAdState.LOADING;
        }
    }

}
