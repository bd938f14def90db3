/*
 * Wraps one Google Mobile Ads AdView banner: it builds each request with Amazon and AdMob extras,
 * hands it to an AdRequester, and turns the view's load, failure, click and paid callbacks into
 * analytics events for a listener, a reporter and trackers. The constructor creates the view,
 * wires the callbacks, picks the size and sets the ad unit. After that, reload() applies staged
 * params and calls requestAd(), and the requester calls back into loadWithBuilder() and
 * performLoad(), which finally calls adView.loadAd(). The outcome arrives in the AdListener, which
 * updates shared state (flags, request id, creative and adapter metadata) that reportImpression
 * later reads. The `initialized` flag decides whether request ids are renewed at request time or
 * after each outcome.
 */
package com.lanbezo.admobmediation.banner;

import ads.core.AdRequester;
import ads.core.AdRequesterImpl;

import app.nativead.mediation.AdapterNames;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.lanbezo.admobmediation.FAdsAdmobMediationListener;
import com.lanbezo.admobmediation.FAdsBannerSize;
import com.lanbezo.admobmediation.FAdsConnectivity;
import com.lanbezo.admobmediation.FAdsHandler;
import com.lanbezo.admobmediation.FAdsParams;
import com.lanbezo.admobmediation.FAdsTimeoutCodes;
import com.lanbezo.admobmediation.FAdsPriority;
import com.lanbezo.admobmediation.FAdsRefreshTimeout;
import com.lanbezo.admobmediation.FAdsStep;
import com.lanbezo.admobmediation.FAdsStepTracker;
import com.lanbezo.admobmediation.FAdsUtils;
import com.lanbezo.admobmediation.FAdsWaterfall;
import com.lanbezo.admobmediation.ImpressionData;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The constructor is protected, so instances come from subclasses or this package; onLoaded() and
 * resetState() are empty hooks called after a handled load and after a failure.
 */
public class BannerAdController {

    /**
     * Replaced by a random UUID in regenerateRequestId() and sent as "id" with every event, so the
     * request, load or failure, click and impression events of one load can be joined.
     */
    protected String requestId = "not load yet";

    /**
     * Scratch map shared by all event builders: each one clears and refills it before sending, so
     * a receiver holding the map sees it change on the next event.
     */
    private final HashMap<String, String> params = new HashMap<>();
    protected Activity activity;
    private FAdsBannerSize adConfig;
    private long lastRefreshMillis = 0L;
    /**
     * Cleared in performLoad() and set only when onAdLoaded gets past its early returns.
     */
    private boolean loaded;
    // Set while queued params wait to be applied; reload() skips applying them then
    private boolean paramsQueued;
    private boolean refreshing;
    /**
     * Cleared by reload() and set only by markFinished().
     */
    private boolean finished;
    private boolean enabled;
    /**
     * Makes the LOAD_BANNER step tracked exactly once, with "1" or "0" depending on whether the
     * first outcome was a load or a failure.
     */
    private boolean firstLoad = true;
    /**
     * Current configuration, replaced by applyPendingParams() or updateParams().
     */
    private FAdsParams params2;
    /**
     * Staged by queueParams() or setCallbackParams() and consumed, then nulled, by
     * applyPendingParams().
     */
    private FAdsParams pendingParams = null;
    /**
     * Built from a 5000 ms value plus the params' banner timeouts, advanced after each handled
     * load and rebuilt whenever staged params are applied.
     */
    private FAdsRefreshTimeout refreshTimer;
    private FAdsAdmobMediationListener listener;
    private com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker impressionTracker;
    private com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker eventTracker;
    /**
     * Receives the network label after each handled load and each paid impression.
     */
    private com.lanbezo.admobmediation.FAdsHandler<String> callback;
    private com.lanbezo.admobmediation.reporting.FAdsReporting reporter;
    private String placement = null;
    private String tag = null;
    private String creativeId = "";
    private String adUnitId = "";
    private String adapterClassName = "";
    private String networkName = "";

    /**
     * Taken from SystemClock.elapsedRealtime(), which counts from boot and ignores wall-clock
     * changes.
     */
    protected long loadedAtMillis;
    private String networkLabel = "";
    private AdSize adSize;
    /**
     * Width and height are captured on each load for the impression "size" value, e.g. "320x50";
     * they stay 0 when the view reports no size.
     */
    private int adWidth = 0;
    private int adHeight = 0;
    /**
     * True by default. While true, the request id is renewed after each outcome; while false,
     * performLoad() renews it and sends "ad_banner_request", and onAdLoaded ignores callbacks
     * after a failure or a load already handled.
     */
    private boolean initialized = true;
    /**
     * Written once by updateAdaptiveState(), which runs in the constructor before the size is
     * chosen.
     */
    private final AtomicBoolean adaptiveEnabled = new AtomicBoolean(false);
    private com.lanbezo.admobmediation.featureprovider.FeatureGate featureProvider;
    protected boolean loading;
    private String waterfallStates = "";
    private AdView adView;

    //region Internal helpers
    private final AdRequester loader =
            new AdRequesterImpl();

    /**
     * Attaches the Amazon bundle under APSAdMobCustomEvent. The NoClassDefFoundError catch lets
     * the request continue without Amazon extras when that adapter class is absent at runtime.
     */
    private void requestAd() {
        AdRequest.Builder builder = new AdRequest.Builder();

        Bundle bannerExtras = com.lanbezo.admobmediation.networks.AmazonAdapter.INSTANCE.createBannerBundle(params2);

        com.lanbezo.admobmediation.networks.AdmobInitializer admob = com.lanbezo.admobmediation.networks.AdmobInitializer.INSTANCE;
        Bundle npa = admob.buildNpaBundle();
        Bundle rdp = admob.buildRdpBundle(activity);
        if (bannerExtras != null) {
            try {
                builder.addNetworkExtrasBundle(APSAdMobCustomEvent.class, bannerExtras);
            } catch (NoClassDefFoundError | Exception e) {
                FAdsUtils.log("Banner addCustomEventExtrasBundle error: " + e.getLocalizedMessage());
            }
        }
        // The npa and rdp bundles are merged so both reach the AdMob adapter as one extras bundle;
        // nothing is attached when neither adds a key.
        Bundle adMobExtras = new Bundle();
        if (npa != null) {
            adMobExtras.putAll(npa);
        }
        if (rdp != null) {
            adMobExtras.putAll(rdp);
        }
        if (!adMobExtras.isEmpty()) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, adMobExtras);
        }
        // The load does not start here: it starts when the requester calls back into
        // loadWithBuilder().
        loader.requestAd(params2, builder, activity, this::loadWithBuilder);
    }

    /**
     * Adaptive sizing needs both the user flag and the config flag; either one off gives the fixed
     * standard size.
     */
    private void updateAdaptiveState() {
        boolean enabled = featureProvider.isFeatureEnabled(com.lanbezo.admobmediation.featureprovider.FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER)
                && featureProvider.isFeatureEnabled(
                com.lanbezo.admobmediation.featureprovider.FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG);
        adaptiveEnabled.set(enabled);
        FAdsUtils.log(isAdaptive() ? "Enable adaptive banner" : "Enable default banner");
    }


    /**
     * Runs once in the constructor, so the callbacks are bound to the AdView created there.
     */
    private void setupListeners() {
        adView.setOnPaidEventListener(this::onPaidEvent);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // The click event goes to the background tracker first; the extra keys below are
                // added for the log line and the two immediate listener sends.
                params.clear();
                params.put("id", requestId);
                params.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                params.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
                params.put("adUnit", adUnitId);
                params.put("placement", getPlacement() == null ? "" : getPlacement());
                params.put("tag", getTag() != null ? getTag() : "");
                FAdsUtils.putIfPresent(params, "creative_id", creativeId);
                FAdsUtils.addCommonParams(params);
                eventTracker.onClickEvent(
                        "ad_banner_click",
                        params
                );

                // A fresh UUID per click, shared by the regular and Adjust sends that follow.
                params.put("EVENT_ID", java.util.UUID.randomUUID().toString());
                params.put("USER_ID", params2.getUserId());
                params.put("waterfallsStates", waterfallStates);
                FAdsUtils.logEvent("banner clicked", params);

                if (listener != null) {
                    listener.FAdsEventImmediately("ad_banner_click", params, FAdsPriority.IMPORTANT.getPriority());
                    // The Adjust token is looked up by event name, and the same map and priority
                    // as the plain send are used.
                    listener.FAdsEventImmediatelyAdjust(
                            com.lanbezo.admobmediation.usecases.ImmediateEventsUseCase.Companion.getAdjustToken("ad_banner_click"),
                            params,
                            FAdsPriority.IMPORTANT.getPriority()
                    );
                }

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Clearing paramsQueued lets the next reload() apply staged params, and loadFailed
                // makes a later onAdLoaded return early while initialized is false.
                paramsQueued = false;
                loadFailed = true;
                if (initialized) {
                    regenerateRequestId();
                }

                pendingLoad = false;

                params.clear();
                params.put("id", requestId);
                params.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                params.put("error", FAdsUtils.formatError(adError.getMessage()));
                params.put("error_code", String.valueOf(adError.getCode()));
                params.put("adUnit", adUnitId);
                params.put("waterfallsStates", waterfallStates);
                FAdsUtils.addCommonParams(params);

                FAdsWaterfall.setUpLatency(
                        listener,
                        null,
                        FAdsWaterfall.getBannerLatencyWaterfall(), params
                );
                FAdsWaterfall.calculateBannerTimeWaterfall(activity, false, adError.getMessage());
                FAdsUtils.logEvent("banner failed to load.", params);
                FAdsWaterfall.printWaterfallInfo(adError.getResponseInfo());

                if (listener != null) {
                    listener.FAdsEvent("ad_banner_failed", params, FAdsPriority.DEFAULT.getPriority());
                }
                // Only the first outcome of this controller's life records the step; later
                // failures skip it.
                if (firstLoad) {
                    firstLoad = false;
                    FAdsStepTracker.track(FAdsStep.LOAD_BANNER, "0");
                }
                FAdsWaterfall.setBannerTimeWaterfall();

                // Subclass hook, run after all failure reporting is done.
                resetState();
            }

            @Override
            public void onAdLoaded() {
                // Metadata is read before the early returns, so even an ignored load updates
                // creativeId, adapter class, ad unit and size for later impression reports.
                paramsQueued = false;
                creativeId = getResponseId2(adView);
                adapterClassName = getAdapterClassName(adView);
                adUnitId = getAdUnitId(adView);
                adHeight = (adView != null && adView.getAdSize() != null) ? adView.getAdSize().getHeight() : 0;
                adWidth = (adView != null && adView.getAdSize() != null) ? adView.getAdSize().getWidth() : 0;

                // Both guards apply only while initialized is false: the first drops a load that
                // follows a failure, and the second drops a repeat load after one was already
                // handled.
                if (isFailedWithoutRequest()) return;
                if (isReloadPending()) return;

                if (initialized) {
                    regenerateRequestId();
                }
                loaded = true;
                pendingLoad = false;
                networkName = AdapterNames.INSTANCE.getAdapterName(adapterClassName);

                params.clear();
                // Built like the failure event, plus the network name and ad source fields from
                // the loaded adapter's response info.
                params.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
                params.put("id", requestId);
                params.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                params.put("adUnit", adUnitId);
                params.put("waterfallsStates", waterfallStates);
                FAdsUtils.putIfPresent(params, "creative_id", creativeId);
                FAdsUtils.putIfPresent(params, "ad_source_name", getAdSourceName2(adView));
                FAdsUtils.putIfPresent(params, "ad_source_id", getAdSourceId2(adView));
                FAdsUtils.putIfPresent(params, "ad_source_instance_name", getAdSourceInstanceName2(adView));
                FAdsUtils.putIfPresent(params, "ad_source_instance_id", getAdSourceInstanceId2(adView));
                FAdsUtils.addCommonParams(params);
                FAdsWaterfall.setUpLatency(
                        listener, adView.getResponseInfo(),
                        FAdsWaterfall.getBannerLatencyWaterfall(), params
                );
                FAdsWaterfall.calculateBannerTimeWaterfall(activity, true, null);
                FAdsUtils.logEvent("banner loaded", params);
                FAdsWaterfall.printWaterfallInfo(adView.getResponseInfo());

                if (listener != null) {
                    listener.FAdsEvent(
                            "ad_banner_cached",
                            params, FAdsPriority.DEFAULT.getPriority()
                    );
                }

                // Stamped before the onLoaded() hook so subclasses see the new load time.
                loadedAtMillis = SystemClock.elapsedRealtime();
                onLoaded();
                if (firstLoad) {
                    firstLoad = false;
                    FAdsStepTracker.track(FAdsStep.LOAD_BANNER, "1");
                }

                // Moves the refresh schedule to its next timeout only after a handled load;
                // failures leave it as it is.
                refreshTimer.next();
                FAdsWaterfall.setBannerTimeWaterfall();

                if (callback != null) {
                    networkLabel = AdapterNames.INSTANCE.getAdapterName(adapterClassName);
                    callback.invoke(networkLabel);
                }
            }
        });
    }
    //endregion

    protected BannerAdController(
            Activity activity,
            FAdsParams params,
            com.lanbezo.admobmediation.reporting.FAdsReporting reporterNotify,
            com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker impressionTracker,
            com.lanbezo.admobmediation.featureprovider.FeatureGate featureProvider,
            com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker eventTracker
    ) {
        // Order matters: listeners are attached before any load, and updateAdaptiveState() must
        // run before getAdSize(), which reads the adaptive flag.
        this.activity = activity;
        this.adView = new AdView(activity);
        this.params2 = params;
        this.reporter = reporterNotify;
        this.impressionTracker = impressionTracker;
        this.eventTracker = eventTracker;
        this.featureProvider = featureProvider;
        // 5000 ms is the default timeout, also returned by getRefreshTimeout() when no timer
        // exists.
        this.refreshTimer = new FAdsRefreshTimeout(5000L, params.getBannerTimeouts());
        this.adConfig = params.getFAdsBannerSize();

        setupListeners();
        setEnabled(true);

        updateAdaptiveState();
        adView.setAdSize(getAdSize());
        adUnitId = params.getAdUnitBanner();
        adView.setAdUnitId(adUnitId);
        setUpLayerType(params.isHardwareAcceleration());
    }

    /**
     * pendingLoad stays true until a load or failure callback clears it. If params were queued,
     * they are not applied now but on the reload after the next outcome. For example,
     * queueParams(p) then reload() requests with the old params, onAdLoaded clears paramsQueued,
     * and the next reload() switches to p.
     */
    public void reload() {
        pendingLoad = true;
        finished = false;
        setEnabled(true);

        if (!paramsQueued) {
            applyPendingParams();
        }

        requestAd();
    }

    /**
     * Both pause and resume do nothing once destroy() has nulled the view.
     */
    void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    void resumeAd() {
        if (adView != null) {
            adView.resume();
        }
    }


    /**
     * A layout pass is requested only when the banner becomes visible; an exception from it is
     * logged, not thrown.
     */
    void setVisibility(int value) {
        if (adView != null) {
            adView.setVisibility(value);
            if (value == View.VISIBLE) {
                try {
                    adView.requestLayout();
                } catch (Exception e) {
                    FAdsUtils.log("Catch requestLayout: " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Releases the requester and the view, then drops the callback and view reference;
     * getVisibility, getChildCount and getParent then return GONE, 0 and null.
     */
    final void destroy() {
        loader.destroy();
        if (adView != null) {
            adView.destroy();
        }
        callback = null;
        adView = null;
    }

    /**
     * A new config without a banner size keeps the old one. Only fields change: the view's size
     * and ad unit set in the constructor stay the same. Nulling pendingParams makes a second call
     * a no-op.
     */
    private void applyPendingParams() {
        if (pendingParams != null) {
            FAdsUtils.log("banner newFAdsParams: " + pendingParams.toString());
            this.params2 = pendingParams;
            if (params2.getFAdsBannerSize() != null) {
                adConfig = params2.getFAdsBannerSize();
            }

            // The timer is rebuilt, so the refresh schedule restarts from the new params'
            // timeouts.
            refreshTimer = new FAdsRefreshTimeout(5000L, params2.getBannerTimeouts());
            pendingParams = null;
        }
    }

    protected void setInitialized(boolean value) {
        this.initialized = value;
    }

    /**
     * Setting paramsQueued keeps the next reload() from applying these params until a load outcome
     * clears the flag.
     */
    protected void queueParams(@NonNull FAdsParams params) {
        this.paramsQueued = true;
        this.pendingParams = params;
    }


    /**
     * Applies staged params at once, whatever paramsQueued says, and leaves that flag set.
     */
    protected void reapplyParams() {
        applyPendingParams();
    }

    //region Getters / predicates
    @Nullable
    AdView getAdView() {
        return adView;
    }

    int getVisibility() {
        return this.adView == null ? View.GONE : this.adView.getVisibility();
    }

    public boolean isEnabled() {
        return enabled;
    }

    boolean isFinished() {
        return finished;
    }

    boolean isAdaptive() {
        return adaptiveEnabled.get();
    }

    @Nullable
    protected FAdsParams getParams() {
        return params2;
    }

    boolean isLoaded() {
        return loaded;
    }

    boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Falls back to 5000 ms when no timer exists.
     */
    long getRefreshTimeout() {
        if (refreshTimer != null) {
            return refreshTimer.getTimeout();
        }
        return 5000L;
    }

    private AdSize getAdSize() {
        if (isAdaptive()) {
            return getAdaptiveSize();
        }
        return selectStandardSize();
    }

    /**
     * A configured height of 90 selects LEADERBOARD (728x90); anything else, or no config, selects
     * BANNER (320x50). The choice is also cached in adSize.
     */
    private AdSize selectStandardSize() {
        if (adConfig != null && adConfig.getY() == 90) {
            return adSize = AdSize.LEADERBOARD;
        }
        return adSize = AdSize.BANNER;
    }

    /**
     * Portrait anchored adaptive size for the width from FAdsUtils.getAdWidth; the result is
     * cached in adSize.
     */
    private AdSize getAdaptiveSize() {
        adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(
                activity,
                FAdsUtils.getAdWidth(activity));
        return adSize;
    }

    @Nullable
    String getTag() {
        return tag;
    }

    int getChildCount() {
        return this.adView == null ? 0 : this.adView.getChildCount();
    }

    boolean isPendingLoad() {
        return pendingLoad;
    }

    boolean isHidden() {
        return hidden;
    }

    @Nullable
    ViewGroup.LayoutParams getLayoutParams() {
        return adView.getLayoutParams();
    }

    @Nullable
    ViewParent getParent() {
        if (this.adView == null) {
            return null;
        }
        return this.adView.getParent();
    }

    @Nullable
    String getPlacement() {
        return placement;
    }

    @Nullable
    String getNetworkName() {
        return networkName;
    }

    void setHidden(boolean value) {
        this.hidden = value;
    }

    //endregion

    private void regenerateRequestId() {
        requestId = UUID.randomUUID().toString();
    }

    //region Internal side-effects
    private String getResponseId2(AdView v) {
        if (v != null && v.getResponseInfo() != null && v.getResponseInfo().getResponseId() != null) {
            return v.getResponseInfo().getResponseId();
        }
        return "";
    }

    private String getAdUnitId(AdView bannerView) {
        return bannerView != null && bannerView.getAdUnitId() != null
                ? bannerView.getAdUnitId()
                : "";
    }

    /**
     * Guards the four ad source getters below, which return "" when no adapter loaded.
     */
    private boolean hasLoadedAdapter(@Nullable AdView v) {
        return v != null
                && v.getResponseInfo() != null
                && v.getResponseInfo().getLoadedAdapterResponseInfo() != null;
    }

    private boolean loadFailed;

    void markFinished() {
        this.finished = true;
    }

    private boolean hidden;
    private boolean pendingLoad;

    private String getAdSourceName2(@Nullable AdView v) {
        return hasLoadedAdapter(v)
                ? v.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName()
                : "";
    }

    private String getAdSourceInstanceName2(@Nullable AdView v) {
        return hasLoadedAdapter(v)
                ? v.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName()
                : "";
    }

    void onLoaded() {
    }

    void resetState() {
    }

    /**
     * True only after a handled load while initialized is false.
     */
    private boolean isReloadPending() {
        return loaded && !initialized;
    }

    protected void setRefreshing(boolean value) {
        this.refreshing = value;
    }

    /**
     * Returns "" when there is no view or response info, so name lookups and equality checks get a
     * non-null value in those cases.
     */
    private String getAdapterClassName(AdView v) {
        if (v == null || v.getResponseInfo() == null) {
            return "";
        }
        return v.getResponseInfo().getMediationAdapterClassName();
    }

    private String getAdSourceInstanceId2(@Nullable AdView v) {
        return hasLoadedAdapter(v)
                ? v.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceId()
                : "";
    }

    private String getAdSourceId2(@Nullable AdView v) {
        return hasLoadedAdapter(v)
                ? v.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceId()
                : "";
    }

    /**
     * True only when a failure was seen since the last performLoad() while initialized is false.
     */
    private boolean isFailedWithoutRequest() {
        return loadFailed && !initialized;
    }

    void setPlacement(@Nullable String value) {
        this.placement = value;
    }

    /**
     * Turns the paid event into a revenue string through FAdsUtils and reports it as an
     * impression.
     */
    private void onPaidEvent(AdValue adValue) {
        String revenue = FAdsUtils.getRevenue(listener, adValue, adUnitId, adapterClassName);
        reportImpression(revenue, adValue);
    }

    /**
     * Unlike applyPendingParams(), this keeps the refresh timer and leaves any staged params in
     * place.
     */
    void updateParams(@NonNull FAdsParams params) {
        this.params2 = params;
        FAdsUtils.log("banner newFAdsParams: " + params);
        if (this.params2.getFAdsBannerSize() != null) {
            adConfig = params2.getFAdsBannerSize();
        }
    }

    /**
     * The flags are reset before loadAd() so this request's callbacks are judged fresh. With
     * initialized true, the id set by the previous outcome is reused and no request event is sent.
     */
    private void performLoad(AdRequest request) {
        loading = false;
        loaded = false;
        loadFailed = false;

        if (!initialized) {
            regenerateRequestId();
            params.clear();
            params.put("id", requestId);
            params.put("connection", FAdsConnectivity.getConnectionName(activity, false));
            params.put("adUnit", adView.getAdUnitId());
            params.put("waterfallsStates", waterfallStates);
            FAdsUtils.addCommonParams(params);

            if (listener != null) {
                listener.FAdsEvent("ad_banner_request", params, FAdsPriority.DEFAULT.getPriority());
            }
        }
        FAdsUtils.logEvent("banner requested", params);

        FAdsWaterfall.setBannerTimeWaterfall();

        // The result arrives through the AdListener set in setupListeners().
        adView.loadAd(request);
    }

    private void loadWithBuilder(AdRequest.Builder builder) {
        performLoad(builder.build());
    }

    /**
     * Returns false once the view is destroyed.
     */
    boolean isAdUnitChanged(String newAdUnitId) {
        return adView != null && !adView.getAdUnitId().equals(newAdUnitId);
    }

    void setTag(@Nullable String value) {
        this.tag = value;
    }

    /**
     * Unlike queueParams(), this does not set paramsQueued, so the next reload() applies these
     * params.
     */
    void setCallbackParams(@NonNull FAdsParams params) {
        this.pendingParams = params;
    }

    void setWaterfallStates(String states) {
        this.waterfallStates = states;
    }

    void setListener(@Nullable FAdsAdmobMediationListener listener) {
        this.listener = listener;
    }

    void setLoaded(boolean value) {
        this.loaded = value;
    }

    /**
     * Does nothing after destroy(). When adValue is null, a fixed precision code and an empty
     * currency are used.
     */
    private void reportImpression(String cpm, @Nullable AdValue adValue) {
        if (adView == null) {
            return;
        }

        params.clear();
        params.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
        if (!TextUtils.isEmpty(cpm)) {
            params.put("revenue", cpm);
        }
        String precision = FAdsTimeoutCodes.Companion.labelOf(
                adValue != null ? adValue.getPrecisionType() : 4
        );
        String currency = adValue != null ? adValue.getCurrencyCode() : "";
        params.put("id", requestId);
        params.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        params.put("adUnit", adUnitId);
        params.put("size", adWidth + "x" + adHeight);
        params.put("placement", getPlacement() != null ? getPlacement() : "");
        params.put("waterfallsStates", waterfallStates);
        FAdsUtils.putIfPresent(params, "creative_id", creativeId);
        FAdsUtils.putIfPresent(params, "ad_source_name", getAdSourceName2(adView));
        FAdsUtils.putIfPresent(params, "ad_source_id", getAdSourceId2(adView));
        FAdsUtils.putIfPresent(params, "ad_source_instance_name", getAdSourceInstanceName2(adView));
        FAdsUtils.putIfPresent(params, "ad_source_instance_id", getAdSourceInstanceId2(adView));
        FAdsUtils.addCommonParams(params);
        ImpressionData data = new ImpressionData(
                adUnitId,
                adapterClassName,
                com.lanbezo.admobmediation.FAdsAdType.BANNER,
                cpm,
                precision,
                currency
        );
        // The reporter and listener are optional, but the impression tracker is always called.
        if (reporter != null) {
            reporter.reportImpression(cpm, com.lanbezo.admobmediation.FAdsImpressionMapper.INSTANCE.toMap(data));
        }
        if (listener != null) {
            listener.FAdsEvent("ad_banner_impression", params, FAdsPriority.IMPORTANT.getPriority());
        }
        impressionTracker.trackImpression(data, listener, featureProvider);

        if (callback != null) {
            networkLabel = AdapterNames.INSTANCE.getAdapterName(adapterClassName);
            callback.invoke(networkLabel);
        }
    }

    /**
     * Sent only when a listener is set and a network name is known. Its own map keeps the shared
     * params map untouched.
     */
    public void sendSdkEvent(@androidx.annotation.NonNull String event, @androidx.annotation.NonNull String key, @androidx.annotation.NonNull String value) {
        String net = AdapterNames.INSTANCE.getAdapterName(adapterClassName);
        if (listener != null) {
            if (!TextUtils.isEmpty(net)) {
                java.util.HashMap<String, String> m = new java.util.HashMap<>();
                m.put("event", event);
                m.put(key, value);
                m.put("network", net);
                FAdsUtils.addCommonParams(m);
                listener.FAdsEventImmediately("ad_sdk_data", m, FAdsPriority.DEFAULT.getPriority());
            }
        }
    }

    /**
     * Returns the last network label, "" until a load or impression has set it.
     */
    public String setCallback(@Nullable FAdsHandler<String> callback) {
        this.callback = callback;
        return networkLabel;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BannerAdController that = (BannerAdController) o;
        if (loadedAtMillis != that.loadedAtMillis) return false;
        if (loading != that.loading) return false;
        if (refreshing != that.refreshing) return false;
        if (finished != that.finished) return false;
        if (enabled != that.enabled) return false;
        if (loaded != that.loaded) return false;
        if (pendingLoad != that.pendingLoad) return false;
        if (hidden != that.hidden) return false;
        if (loadFailed != that.loadFailed) return false;
        if (firstLoad != that.firstLoad) return false;
        if (lastRefreshMillis != that.lastRefreshMillis) return false;
        if (!requestId.equals(that.requestId)) return false;
        if (!Objects.equals(listener, that.listener)) return false;
        if (!Objects.equals(params2, that.params2)) return false;
        if (!Objects.equals(pendingParams, that.pendingParams))
            return false;
        if (!Objects.equals(adConfig, that.adConfig)) return false;
        if (!Objects.equals(refreshTimer, that.refreshTimer)) return false;
        if (!Objects.equals(placement, that.placement)) return false;
        if (!Objects.equals(tag, that.tag)) return false;
        if (!Objects.equals(adView, that.adView)) return false;
        return Objects.equals(adView, that.adView);
    }

    @Override
    public int hashCode() {
        int result = requestId.hashCode();
        // Longs are folded to int by XORing their high and low halves, the same way Long.hashCode
        // does.
        result = 31 * result + (int) (loadedAtMillis ^ (loadedAtMillis >>> 32));
        result = 31 * result + (loading ? 1 : 0);
        result = 31 * result + (refreshing ? 1 : 0);
        result = 31 * result + (finished ? 1 : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (loaded ? 1 : 0);
        result = 31 * result + (pendingLoad ? 1 : 0);
        result = 31 * result + (hidden ? 1 : 0);
        result = 31 * result + (loadFailed ? 1 : 0);
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        result = 31 * result + (params2 != null ? params2.hashCode() : 0);
        result = 31 * result + (pendingParams != null ? pendingParams.hashCode() : 0);
        result = 31 * result + (adConfig != null ? adConfig.hashCode() : 0);
        result = 31 * result + (refreshTimer != null ? refreshTimer.hashCode() : 0);
        result = 31 * result + (firstLoad ? 1 : 0);
        result = 31 * result + (int) (lastRefreshMillis ^ (lastRefreshMillis >>> 32));
        result = 31 * result + (placement != null ? placement.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (adView != null ? adView.hashCode() : 0);
        return result;
    }

    /**
     * Hardware layering is applied only when the params ask for it; otherwise the view keeps its
     * default layer type, and any exception is logged.
     */
    private void setUpLayerType(boolean isHardwareAcceleration) {
        if (isHardwareAcceleration) {
            try {
                if (adView != null) {
                    adView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } catch (Exception e) {
                FAdsUtils.log("setUpBannerLayerType error: " + e.getLocalizedMessage());
            }
        }
    }
}
