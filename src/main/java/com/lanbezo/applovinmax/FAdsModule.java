package com.lanbezo.applovinmax;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.core.SolmevelAdManager;
import ads.reporting.AdInfoHelper;
import ads.reporting.AdInfoHelperImpl;
import ads.reporting.BackgroundTimeTracker;
import ads.reporting.CustomImpressionReporter;
import ads.reporting.ImpressionReporter;
import ads.reporting.InterstitialRevenueReporter;
import ads.reporting.InMemoryDayCounter;
import ads.reporting.TimeTracker;
import app.ads.BannerExpandedUseCase;
import app.ads.PrecacheBannerTiming;
import app.ads.applovin.AdLoadFailureReporter;
import app.ads.bidmachine.BannerCtrController;
import app.ads.bidmachine.BannerCtrEvaluator;
import app.anr.AnrDetector;
import app.banner.SizeConfig;
import app.banner2.BannerAdapter;
import app.banner2.BannerFloorController;
import app.features.FeatureFlag;
import app.nativead.mediation.MaxAdapter;
import app.network.DateTimeHelper;
import app.network.DateTimeHelperImpl;
import com.lanbezo.applovinmax.banner.presentation.FAdsCustomBannerViewGroup;
import app.features.AdFeatureChecker;
import app.features.FeatureChecker;
import app.features.FeatureFlag;
import fads.reporting.AdjustReporter;
import fads.reporting.Ltv2Reporter;
import fads.reporting.LtvReporter;
import fads.reporting.ReporterGroup;
import fads.reporting.RevenueReporter;
import logging.AppLogger;
import segmentation.AdUnitResolver;
import segmentation.AdUnitSegmenter;

/**
 * The AppLovin MAX module behind the FAdsApplovinMax facade: reads the config into FAdsParams,
 * starts the SDK, passes consent, CCPA and the user on, and answers for the banner, interstitial
 * and rewarded ads.
 */
public class FAdsModule {

    /** Ready states the game reads: 0 ready; 1 module not initialized; 2 something is showing;
     * 3 not cached; 4 skipped by the interstitial delay; 5 skipped by the rewarded delay. */
    static final int READY = 0;
    static final int NOT_INITIALIZED = 1;
    static final int PRESENTED = 2;
    static final int NOT_CACHED = 3;
    static final int SKIP_BY_INTERSTITIAL_DELAY = 4;
    static final int SKIP_BY_REWARDED_DELAY = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FAdsParams params = new FAdsParams();
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final AtomicBoolean sdkReady = new AtomicBoolean(false);
    private final HashMap<String, String> adjustTokens = new HashMap<>();
    @Nullable
    private FAdsApplovinMaxListener listener;
    @Nullable
    private Activity activity;
    @Nullable
    private String testDeviceId;
    private boolean verboseLogging;
    private boolean adjustInitialized;
    private boolean consentGranted;
    private int bannerBackground;
    private final InMemoryDayCounter dayCounter = new InMemoryDayCounter();

    // Collaborators of the ad controllers, made once (the listener and activity are set by then).
    private final FeatureChecker featureChecker = new AdFeatureChecker(params);
    private final RevenueResolverUseCase revenueResolver = new FAdsRevenueResolverUseCaseImpl(featureChecker);
    private final ImpressionReporter impressionReporter = new CustomImpressionReporter(dayCounter);
    private final AdInfoHelper adInfoHelper = new AdInfoHelperImpl();
    private final AdUnitResolver adUnitResolver = new AdUnitSegmenter(params);
    private final SolmevelAdManager solmevelAdManager = new SolmevelAdManager(featureChecker, params);
    @Nullable
    private AnrDetector anrDetector;
    @Nullable
    private TimeTracker timeTracker;
    @Nullable
    private AdLoadFailureReporter adLoadFailureReporter;
    @Nullable
    private TaskScheduler taskScheduler;
    @Nullable
    private RevenueReporter revenueReporter;
    @Nullable
    private FAdsInterstitial interstitial;
    @Nullable
    private String interstitialPlacement;
    @Nullable
    private String interstitialTag;
    @Nullable
    private FAdsCustomBannerViewGroup bannerContainer;
    @Nullable
    private MaxAdapter banner;
    @Nullable
    private BannerExpandedUseCase bannerExpandedUseCase;
    private boolean bannerRequested;
    @Nullable
    private String bannerPlacement;
    @Nullable
    private String bannerPosition;

    Handler getMainHandler() {
        return mainHandler;
    }

    boolean isDestroyed() {
        return destroyed.get();
    }

    boolean isSdkReady() {
        return sdkReady.get() && params.isInitialized();
    }

    boolean isTestMode() {
        return verboseLogging;
    }

    boolean isVerboseLogging() {
        return verboseLogging;
    }

    void setListener(@Nullable FAdsApplovinMaxListener listener) {
        this.listener = listener;
    }

    void setDebugLogging(boolean enabled) {
        verboseLogging = enabled;
        params.setLog(enabled);
        AppLogger.setVerbose(enabled);
    }

    void setConsent(boolean tablet) {
        params.setTablet(tablet);
    }

    boolean isConsentOk(Activity activity) {
        return params.isTablet() || FAdsApplovinMaxHelper.Companion.isTablet(activity);
    }

    void setSessionId(@Nullable String userId) {
        params.setUserId(userId);
    }

    void setCustomData(String deviceId) {
        testDeviceId = deviceId;
    }

    void setAdaptiveWidth(Activity activity, int days) {
        dayCounter.setDayCount(days);
    }

    void setConfigIndex(int background) {
        bannerBackground = background;
        params.setBannerColor(background);
    }

    void logEvent(String eventName, String eventToken) {
        adjustTokens.put(eventName, eventToken);
    }

    void setFeatureFlag(boolean initialized) {
        adjustInitialized = initialized;
    }

    String getSdkName() {
        return "v3 " + FAdsApplovinMax.MODULE_VERSION + " max " + FAdsApplovinMax.FADS_VERSION;
    }

    void setConsentGranted(Activity activity, boolean granted) {
        consentGranted = granted;
        if (granted) {
            FAdsApplovinMaxHelper.Companion.grantConsent(activity);
        } else {
            FAdsApplovinMaxHelper.Companion.removeConsent(activity);
        }
    }

    void setCcpaState(Activity activity, boolean ccpaApplies, boolean optOut) {
        FAdsApplovinMaxHelper.Companion.setCcpaStatus(activity, ccpaApplies, optOut);
    }

    /**
     * Reads the config (the one given, else the cached or bundled FAdsConfigV3) under the key
     * adTag, then starts the SDK with its ad units; the ads start once the SDK reports in.
     */
    void initWithConfig(Activity activity, @Nullable String config, @Nullable String adTag, @Nullable String abGroup) {
        // Runs after what the facade posted before it (the listener, consent), as those calls expect.
        mainHandler.post(() -> startWithConfig(activity, config, adTag, abGroup));
    }

    private void startWithConfig(Activity activity, @Nullable String config, @Nullable String adTag, @Nullable String abGroup) {
        this.activity = activity;
        FAdsConfigUtils.initPreferences(activity);
        String json = TextUtils.isEmpty(config) ? FAdsConfigUtils.readConfigFile(activity) : config;
        if (TextUtils.isEmpty(json)) {
            AppLogger.log("initWithConfig: no config");
            return;
        }
        FAdsConfigUtils.parseAdConfig(activity, params, json, adTag, abGroup, listener, () -> {
            // The ad-review SDK, when the config turns it on, watches the ads from their first load.
            solmevelAdManager.initialize(activity.getApplicationContext(), listener, params);
            // The ANR detector, when the config turns it on, reports an ANR of the last session and watches this one.
            if (anrDetector == null) anrDetector = new AnrDetector(listener, featureChecker);
            anrDetector.startMonitoring(activity.getApplicationContext());
            List<String> adUnitIds = new ArrayList<>();
            adUnitIds.add(params.getAdUnitBanner());
            adUnitIds.add(params.getAdUnitInterstitial());
            adUnitIds.add(params.getAdUnitRewarded());
            FAdsApplovinMaxHelper.Companion.initialize(activity, listener, () -> {
                mainHandler.post(() -> onSdkInitialized(activity, abGroup));
                return kotlin.Unit.INSTANCE;
            }, params.getUserId(), testDeviceId, adUnitIds, verboseLogging);
        });
    }

    private void onSdkInitialized(Activity activity, @Nullable String abGroup) {
        if (destroyed.get()) return;
        sdkReady.set(true);
        AppLogger.log("AppLovin MAX initialized, consent granted: %s", consentGranted);
        if (listener != null) {
            listener.FAdsEvent("ad_initialized", new HashMap<>(FAdsConfigUtils.buildInitParams(activity, abGroup, params)), FAdsEventLevel.DEFAULT.getLevel());
            listener.FAdsMaxInitialized();
        }
        if (params.isRewardedEnabled()) startRewarded(activity);
        if (params.isInterstitialEnabled()) startInterstitial(activity);
        // A banner the game asked for before the SDK was ready shows now.
        if (bannerRequested) showBanner(activity, bannerPlacement, bannerPosition);
    }

    // --- the controllers' collaborators

    FAdsParams getParams() {
        return params;
    }

    @Nullable
    Activity getActivity() {
        return activity;
    }

    @Nullable
    FAdsApplovinMaxListener getListener() {
        return listener;
    }

    FeatureChecker getFeatureChecker() {
        return featureChecker;
    }

    RevenueResolverUseCase getRevenueResolver() {
        return revenueResolver;
    }

    ImpressionReporter getImpressionReporter() {
        return impressionReporter;
    }

    AdInfoHelper getAdInfoHelper() {
        return adInfoHelper;
    }

    AdUnitResolver getAdUnitResolver() {
        return adUnitResolver;
    }

    SolmevelAdManager getSolmevelAdManager() {
        return solmevelAdManager;
    }

    TimeTracker getTimeTracker() {
        if (timeTracker == null) timeTracker = new BackgroundTimeTracker(listener, featureChecker, params);
        return timeTracker;
    }

    AdLoadFailureReporter getAdLoadFailureReporter() {
        if (adLoadFailureReporter == null) adLoadFailureReporter = new AdLoadFailureReporter(listener, featureChecker);
        return adLoadFailureReporter;
    }

    /** A fail-to-show timer for one ad format: cancelling one clears all its posts. */
    FailToShowTimer getFailToShowTimer(Activity activity) {
        return new FailToShowTimer(activity, featureChecker, params);
    }

    TaskScheduler getTaskScheduler(Activity activity) {
        if (taskScheduler == null) taskScheduler = new TaskSchedulerImpl(new WeakReference<>(activity));
        return taskScheduler;
    }

    /** The impression revenue goes to the LTV, LTV 2 and Adjust threshold reports. */
    RevenueReporter getRevenueReporter(Activity activity) {
        if (revenueReporter == null) {
            TaskScheduler scheduler = getTaskScheduler(activity);
            KeyValueStore store = new SharedPrefsStore(activity.getApplicationContext());
            LtvReporter ltv = new LtvReporter(scheduler, store, params);
            Ltv2Reporter ltv2 = new Ltv2Reporter(scheduler, store, params);
            AdjustReporter adjust = new AdjustReporter(scheduler, store, dayCounter, params);
            ltv.setListener(listener);
            ltv2.setListener(listener);
            adjust.setListener(listener);
            revenueReporter = new ReporterGroup(ltv, ltv2, adjust).setListener(listener);
        }
        return revenueReporter;
    }

    // --- banner

    boolean isAdaptiveBanner() {
        return false;
    }

    int getBannerHeight(Activity activity) {
        return getBannerSize(activity).getTop();
    }

    /** The banner's size for this device (a tablet gets the leaderboard): left and top hold the
     * width and height in pixels. The banner views take it from the params. */
    private SizeConfig getBannerSize(Activity activity) {
        SizeConfig size = FAdsApplovinMaxHelper.Companion.getBannerSize(activity, isConsentOk(activity), isAdaptiveBanner());
        params.setFAdsBannerSize(size);
        return size;
    }

    double getBannerPrice(Activity activity) {
        return 0;
    }

    void setBannerEnabled(Activity activity, boolean enabled) {
        params.setBannerEnabled(enabled);
        if (!enabled) hideBanner();
    }

    /**
     * Shows the banner in its container at the bottom of the activity, building the banner engine
     * on first use, and answers its place and size to the listener (which moves it to the top or
     * bottom). Asked before the SDK is ready, the banner shows once it is.
     */
    void showBanner(Activity activity, @Nullable String placement, @Nullable String position) {
        bannerRequested = true;
        bannerPlacement = placement;
        bannerPosition = position;
        if (!isSdkReady() || !params.isBannerEnabled() || TextUtils.isEmpty(params.getAdUnitBanner())) {
            AppLogger.log("banner can't be shown: sdk ready %s, enabled %s", isSdkReady(), params.isBannerEnabled());
            return;
        }
        SizeConfig size = getBannerSize(activity);
        if (bannerContainer == null) {
            bannerContainer = new FAdsCustomBannerViewGroup(activity, featureChecker);
            bannerContainer.setTag("main_banner_container");
            bannerContainer.setUpFAdsBackgroundTimeTrackingUseCase(getTimeTracker());
            bannerContainer.setUpExpandedUseCase(getBannerExpandedUseCase());
        }
        if (bannerContainer.getParent() == null) {
            activity.addContentView(bannerContainer, new FrameLayout.LayoutParams(size.getLeft(), size.getTop(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        if (banner == null) {
            banner = createBanner(activity);
            banner.setListener(listener);
            banner.setMuted(true);
            // Starts the first loads.
            banner.dispose();
        }
        banner.setPlacement(placement);
        banner.setPosition(View.VISIBLE);
        if (listener != null) {
            listener.FAdsBannerPosition(bannerContainer, size.getLeft(), size.getTop());
        }
    }

    /** The cascade of floors (high, medium, main ad units) when the config gives one, else the
     * banner tasks that the config's banner settings choose. */
    private MaxAdapter createBanner(Activity activity) {
        TaskScheduler scheduler = getTaskScheduler(activity);
        PrecacheBannerTiming timing = new PrecacheBannerTiming(params);
        DateTimeHelper dates = new DateTimeHelperImpl();
        KeyValueStore ctrStore = new PreferencesKeyValueStore(activity.getApplicationContext());
        BannerCtrController ctr = new BannerCtrController(new BannerCtrEvaluator(params, featureChecker, ctrStore, dates),
                params, featureChecker, scheduler, ctrStore, dates);
        if (featureChecker.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
            return new BannerFloorController(activity, bannerContainer, params, getRevenueReporter(activity), scheduler,
                    revenueResolver, impressionReporter, featureChecker, timing, getTimeTracker(),
                    getBannerExpandedUseCase(), adInfoHelper, ctr, solmevelAdManager, getAdLoadFailureReporter());
        }
        return new BannerAdapter(activity, bannerContainer, params, getRevenueReporter(activity), scheduler,
                revenueResolver, impressionReporter, featureChecker, timing, getTimeTracker(),
                getBannerExpandedUseCase(), adInfoHelper, ctr, solmevelAdManager, getAdLoadFailureReporter());
    }

    private BannerExpandedUseCase getBannerExpandedUseCase() {
        if (bannerExpandedUseCase == null) bannerExpandedUseCase = new BannerExpandedUseCase(featureChecker);
        return bannerExpandedUseCase;
    }

    /** Hides the banner; it stays hidden until the game asks to show it again. */
    void hideBanner() {
        bannerRequested = false;
        if (banner != null) {
            banner.setPosition(View.GONE);
        }
    }

    // --- interstitial

    void setInterstitialEnabled(Activity activity, boolean enabled) {
        params.setInterstitialEnabled(enabled);
        if (enabled && isSdkReady()) {
            startInterstitial(activity);
        } else if (!enabled && interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    private void startInterstitial(Activity activity) {
        if (interstitial != null || TextUtils.isEmpty(params.getAdUnitInterstitial())) return;
        interstitial = new MaxInterstitialAd(activity, params, listener, null, getRevenueReporter(activity),
                revenueResolver, impressionReporter, getFailToShowTimer(activity), featureChecker, adUnitResolver,
                getTimeTracker(), adInfoHelper,
                new InterstitialRevenueReporter(featureChecker, params, new SharedPrefsStore(activity.getApplicationContext()), listener),
                solmevelAdManager, getAdLoadFailureReporter());
        // A fast reload after a failed show is shown at once, at the same placement (auto-show).
        interstitial.setAutoShowCallback(() -> {
            showInterstitial(interstitialPlacement, interstitialTag);
            return kotlin.Unit.INSTANCE;
        });
        interstitial.setActive(true);
    }

    int canShowInterstitial(@Nullable String placement) {
        if (!isSdkReady()) return NOT_INITIALIZED;
        if (interstitial == null) return NOT_CACHED;
        if (interstitial.isShowCalled()) return PRESENTED;
        if (SystemClock.elapsedRealtime() - interstitial.getLastEventTime() < params.getDelayInterstitial()) {
            return SKIP_BY_INTERSTITIAL_DELAY;
        }
        if (rewarded != null) {
            if (rewarded.isShowCalled()) return PRESENTED;
            if (SystemClock.elapsedRealtime() - rewarded.getLastEventTime() < params.getDelayRewardedInterstitial()) {
                return SKIP_BY_REWARDED_DELAY;
            }
        }
        return interstitial.isReady() ? READY : NOT_CACHED;
    }

    void showInterstitial(@Nullable String placement, @Nullable String tag) {
        if (canShowInterstitial(placement) != READY) {
            AppLogger.log("interstitial can't be shown: %s", placement);
            return;
        }
        FAdsInterstitial ad = interstitial;
        interstitialPlacement = placement;
        interstitialTag = tag;
        ad.setPlacement(placement);
        ad.setTag(tag);
        ad.setShowCalled(true);
        ad.startFailToShowTimer("interstitial", placement, ad::onShowFailed);
        ad.show();
    }

    // --- rewarded

    @Nullable
    private FAdsRewardedAd rewarded;
    @Nullable
    private String rewardedPlacement;
    @Nullable
    private String rewardedTag;

    void setRewardedEnabled(Activity activity, boolean enabled) {
        params.setRewardedEnabled(enabled);
        if (!enabled) {
            if (rewarded != null) rewarded.destroy();
            rewarded = null;
        } else if (isSdkReady()) {
            startRewarded(activity);
        }
    }

    /** Makes the rewarded ad for the configured unit once, and (re)activates its loading. */
    private void startRewarded(Activity activity) {
        if (TextUtils.isEmpty(params.getAdUnitRewarded())) return;
        if (rewarded == null) {
            // With an extra rewarded unit configured, a second waterfall stands beside the main one.
            FAdsRewardedAd ad = featureChecker.isFeatureEnabled(FeatureFlag.REWARDED_EXTRA_WF)
                    ? new FAdsRewardedExtraWrapper(activity, params, listener, getRevenueReporter(activity),
                    revenueResolver, impressionReporter, featureChecker, adUnitResolver, getFailToShowTimer(activity),
                    getTimeTracker(), adInfoHelper, solmevelAdManager, getAdLoadFailureReporter())
                    : new DefaultRewardedAdapter(activity, params, listener, getRevenueReporter(activity),
                    revenueResolver, impressionReporter, featureChecker, adUnitResolver, getFailToShowTimer(activity),
                    getTimeTracker(), adInfoHelper, solmevelAdManager, getAdLoadFailureReporter());
            // A fast reload after a failed show is shown at once (auto-show); a failed rewarded
            // may be replaced by an interstitial.
            ad.setOnDismissed(() -> {
                showRewardedAd(rewardedPlacement, rewardedTag);
                return kotlin.Unit.INSTANCE;
            });
            ad.setOnReady(() -> {
                showInterstitial(rewardedPlacement, rewardedTag);
                return kotlin.Unit.INSTANCE;
            });
            rewarded = ad;
        }
        rewarded.setActive(true);
    }

    int getRewardedState() {
        if (!isSdkReady()) return NOT_INITIALIZED;
        if (rewarded == null) return NOT_CACHED;
        // Nothing goes over a fullscreen ad already on screen, whichever format it is.
        if (rewarded.isShowCalled() || (interstitial != null && interstitial.isShowCalled())) return PRESENTED;
        return rewarded.isAdReady() ? READY : NOT_CACHED;
    }

    /**
     * Shows the loaded rewarded ad; the fail-to-show timer, stopped when the ad reports back,
     * otherwise marks the show failed and loads again.
     */
    void showRewardedAd(@Nullable String placement, @Nullable String tag) {
        final FAdsRewardedAd ad = rewarded;
        if (ad == null || ad.isShowCalled()) return;
        rewardedPlacement = placement;
        rewardedTag = tag;
        ad.setShowCalled(true);
        ad.startFailToShowTimer("rewarded", placement, () -> {
            ad.onShowFailed();
            ad.loadAd();
        });
        ad.show(placement, tag);
    }
}
