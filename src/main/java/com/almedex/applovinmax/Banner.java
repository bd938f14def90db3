/*
 * Wraps one AppLovin MAX banner view: it builds the view from FAdsParams, sizes and colours it,
 * requests ads, and turns the SDK callbacks into string-map events for an optional listener. A
 * call to load applies any pending params, then internalLoad resets the per-request flags and
 * calls loadAd. The SDK then answers through onAdLoaded or onAdLoadFailed, which update state,
 * call the onLoad or onFailed hooks, recompute auto-refresh and may send an impression. The UID,
 * the single reused map and the adMax* fields are shared: callbacks fill them, and the impression
 * and click reports read them. isSingleBannerView switches behaviour: in single mode the UID is
 * renewed per answer and auto-refresh may run; otherwise the UID is renewed per request, repeated
 * or post-failure load callbacks are ignored, and auto-refresh is stopped.
 */
package com.almedex.applovinmax;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.almedex.applovinmax.featureprovider.FeatureFlagProvider;
import com.almedex.applovinmax.featureprovider.FeatureFlags;
import com.almedex.applovinmax.usecases.FAdsCustomAdImpressionUseCase;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as both ad listener and revenue listener on every MaxAdView it creates, both in the
 * constructor and when the ad unit changes, so a replacement view keeps reporting back to this
 * instance.
 */
class Banner implements MaxAdViewAdListener, MaxAdRevenueListener {

    /**
     * Read at construction to choose adaptive or normal layout and to decide precache, and handed
     * to the custom impression use case on each impression.
     */
    private final FeatureFlagProvider featureFlagProvider;

    @MainThread
    private void applyAdaptiveBannerParams() {
        // Does nothing when the size or the view is missing, leaving the adaptive flag at its
        // previous value, which is false for a new instance. Otherwise the view gets full parent
        // width and the height from the banner size, and the SDK is asked for an adaptive banner
        // through an extra parameter.
        if (fAdsParams.getfAdsBannerSize() != null && maxAdView != null) {
            isEnableAdaptiveBanner.set(true);
            FrameLayout.LayoutParams maxAdViewLayoutParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            fAdsParams.getfAdsBannerSize().getBannerHeightPx());
            maxAdView.setLayoutParams(maxAdViewLayoutParams);
            maxAdView.setExtraParameter("adaptive_banner", "true");
            setUpBackgroundColorForAdaptiveBanner(maxAdView);
            FAdsUtils.writeLogs("create adaptive Banner ");
        }
    }

    @MainThread
    private void applyNormalBannerParams() {
        // Mirror of the adaptive branch without the adaptive extra parameter: it clears the flag
        // so isEnabledAdaptiveBanner reports false, and uses a transparent background instead of
        // the configured colour.
        if (fAdsParams != null && fAdsParams.getfAdsBannerSize() != null && maxAdView != null) {
            isEnableAdaptiveBanner.set(false);
            maxAdView.setBackgroundColor(Color.TRANSPARENT);
            maxAdView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            fAdsParams.getfAdsBannerSize().getBannerHeightPx()
                    ));
            FAdsUtils.writeLogs("create default Banner ");
        }
    }

    /**
     * A configured value of 0 yields a transparent background. Otherwise the four ints from
     * getARGBFromHex are passed to Color.argb in the order alpha, red, green, blue. Any throwable,
     * such as an array shorter than four, is logged and the background is left unchanged.
     */
    private void setUpBackgroundColorForAdaptiveBanner(MaxAdView maxBanner) {
        try {
            final int hex = fAdsParams.getFadsApplyBannerBackground();
            final int[] convertedColors = FAdsUtils.getARGBFromHex(hex);
            final int color = hex != 0 ? Color.argb(convertedColors[0], convertedColors[1], convertedColors[2], convertedColors[3]) : Color.TRANSPARENT;
            maxBanner.setBackgroundColor(color);
        } catch (Throwable ex) {
            FAdsUtils.writeLogs("create adaptive Banner error BG: " + ex.getLocalizedMessage());
        }
    }

    private void checkAndSetAdUnitId(String newAdUnitID) {
        // Acts only when a view exists and the ad unit actually differs. The old view is destroyed
        // and a new one is built on the stored context, which the constructor always sets from an
        // Activity.
        if (maxAdView != null && !(maxAdView.getAdUnitId().equals(newAdUnitID))) {
            maxAdView.destroy();
            maxAdView = null;
            maxAdView = new MaxAdView(newAdUnitID, (Activity) context);
            // The freshly built view has no parent yet, so this call takes the no-parent branch
            // and stops auto-refresh until the view is attached and the check runs again.
            checkAndSetAutoRefresh();
            maxAdView.setListener(Banner.this);
            maxAdView.setRevenueListener(this);
            setUpBannerLayerType(fAdsParams.hardwareAcceleration);
            checkIsSequentialCachingEnabled(maxAdView);
        }
    }

    private void checkIsNeedApplyNewParams() {
        // Applies pending params at most once, because newFAdsParams is cleared at the end. A null
        // banner size keeps the previous bannerSize.
        if (newFAdsParams != null) {
            FAdsUtils.writeLogs("banner newFAdsParams: " + newFAdsParams);
            fAdsParams = newFAdsParams;
            if (fAdsParams.getfAdsBannerSize() != null) {
                bannerSize = fAdsParams.getfAdsBannerSize();
            }
            // Replaced rather than updated, so any state held by the previous delay object is
            // dropped and a later readRequestDelay reflects only the new params.
            requestDelay = new FAdsRequestDelay(5000L, fAdsParams.getBannerRequestDelay());
            checkAndSetAdUnitId(fAdsParams.getAdUnitBanner());
            setPrecacheDefault(fAdsParams.getBannerDelayLoad(), fAdsParams.getBannerShowTime());
            newFAdsParams = null;
        }
    }

    /**
     * Отключает прекэш баннера, если включено последовательное кэширование.
     */
    private void checkIsSequentialCachingEnabled(MaxAdView maxAdView) {
        // A failure from the flag provider is logged and swallowed, leaving the view's precache
        // setting untouched.
        try {
            if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_SEQUENTIAL_CACHING_BANNER)) {
                maxAdView.setExtraParameter("disable_precache", "true");
            }
        } catch (Exception ex) {
            FAdsUtils.writeLogs("checkIsSequentialCachingEnabled error: " + ex.getLocalizedMessage());
        }
    }

    private boolean checkNeedShowImpression() {
        boolean canBeShown = false;
        try {
            // A parent that is not a FrameLayout throws ClassCastException, which is caught, so
            // such a banner never reports an impression.
            FrameLayout parent = (FrameLayout) getParent();
            // Only the view's own visibility and its direct parent's visibility are checked;
            // higher ancestors are not.
            boolean checkShowBannerAndParentVisibility = getVisibility() == View.VISIBLE && parent != null && parent.getVisibility() == View.VISIBLE;
            if (checkShowBannerAndParentVisibility && isNeedSendImpression) {
                canBeShown = true;
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("checkNeedShowImpression error: " + e.getLocalizedMessage());
        }
        return canBeShown;
    }

    /**
     * Applies only when several banner views are in use: a load callback arriving after a failure
     * for the same request is ignored until internalLoad clears isBannerFailed.
     */
    private boolean enableProtectionInCaseBannerFailed() {
        return isBannerFailed && !isSingleBannerView;
    }

    /**
     * Applies only when several banner views are in use: a second load callback for a request that
     * already loaded is ignored until internalLoad clears isLoaded.
     */
    private boolean enableProtectionInCaseDoubleCallbackBannerLoaded() {
        return isLoaded && !isSingleBannerView;
    }

    private void generateUID() {
        UID = UUID.randomUUID().toString();
    }

    /**
     * With no view, for example after destroy, no request is made and no flags are reset.
     */
    private void internalLoad(@Nullable String key, @Nullable Object value) {
        if (maxAdView != null) {
            FAdsWaterfall.setBannerTimeWaterfall();
            // These resets re-arm the guards in onAdLoaded so the answer to this request is
            // accepted.
            wasShown = false;
            isLoaded = false;
            isBannerFailed = false;

            // In multi-view mode the UID is renewed per request, so the request, cached,
            // impression and click events of one request share one id. In single mode the UID is
            // renewed when the answer arrives instead.
            if (!isSingleBannerView) {
                generateUID();
                map.clear();
                map.put("id", UID);
                map.put("connection", FAdsConnectivity.getConnectionName(context, false));
                map.put("adUnit", maxAdView.getAdUnitId());
                if (listener != null) {
                    listener.FAdsEvent("ad_banner_request", map, EventLevel.IMPORTANT.level());
                }
            }

            FAdsUtils.writeLogs("banner requested", map);

            // The key is set as a local extra parameter only when non-null; the value may be null.
            if (key != null) {
                FAdsUtils.writeLogs("banner keywords: " + key + " ,/ " + value);
                maxAdView.setLocalExtraParameter(key, value);
            }
            maxAdView.loadAd();
        }
    }

    /**
     * Thin delegate kept separate from internalLoad so load has a single entry point for the
     * request.
     */
    private void loadBanner(String key, Object value) {
        internalLoad(key, value);
    }

    /**
     * Called from onAdLoaded and from setVisibility. A banner that loads while hidden therefore
     * reports its impression later, when it is made visible. Example: it loads while the parent is
     * GONE, so nothing is sent; setVisibility(VISIBLE) with a visible parent then sends the event.
     */
    private void onImpression() {
        if (checkNeedShowImpression()) {
            // The returned string doubles as the revenue value; it is added to the map only when
            // non-empty, but it is always passed on to storeRevenue and the custom use case.
            String formatImpressionData = FAdsUtils.sendImpressionData(listener, adMaxRevenue, adMaxUnit, adMaxNetwork);
            map.clear();
            map.put("network", adMaxNetwork == null ? "" : adMaxNetwork);
            if (!TextUtils.isEmpty(formatImpressionData)) {
                map.put("revenue", formatImpressionData);
            }
            map.put("id", UID);
            map.put("connection", FAdsConnectivity.getConnectionName(context, false));
            if (maxAdView != null) {
                map.put("adUnit", maxAdView.getAdUnitId());
            }
            // Width and height come from the last accepted onAdLoaded and stay 0 until then.
            map.put("width", "" + adMaxWidth);
            map.put("height", "" + adMaxHeight);
            map.put("placement", getPlacement() == null ? "" : getPlacement());
            map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
            if (!TextUtils.isEmpty(creativeId)) {
                map.put("creative_id", creativeId);
            }

            // HashMap accepts null values, so these keys are present even when the SDK gave null
            // precision.
            map.put("precision", adMaxRevenuePrecision);
            map.put("dsp_id", adMaxDspId);
            map.put("dsp_name", adMaxDspName);
            setUpAdReviewCreativeId(map);

            if (fadsUserReportingCommon != null) {
                fadsUserReportingCommon.storeRevenue(
                        formatImpressionData,
                        FAdsImpressionManager.Companion.fetchMapFromImpressionData(
                                adMaxNetwork,
                                adMaxUnit,
                                adMaxDisplayName,
                                formatImpressionData,
                                adMaxRevenuePrecision
                        )
                );
            }

            if (listener != null) {
                listener.FAdsEvent("ad_banner_impression", map, EventLevel.IMPORTANT.level());
            }

            fAdsCustomAdImpressionUseCase.invoke(adMaxNetwork, adMaxUnit, adMaxDisplayName, formatImpressionData, adMaxRevenuePrecision, listener, featureFlagProvider);

            // Cleared only after every report has been made, so one load yields at most one
            // impression event.
            isNeedSendImpression = false;
        }
    }

    /**
     * Starts as an empty string, so creative_id_ext is absent until a display, load or revenue
     * callback supplies a value.
     */
    private void setUpAdReviewCreativeId(@NonNull HashMap<String, String> map) {
        if (!TextUtils.isEmpty(adReviewCreativeId)) {
            map.put("creative_id_ext", adReviewCreativeId);
        }
    }

    private void setUpBannerLayerType(boolean isNeedUseHardwareAcceleration) {
        // Only ever switches the view to a hardware layer; a false flag leaves the current layer
        // type as it is.
        if (isNeedUseHardwareAcceleration) {
            try {
                if (maxAdView != null) {
                    maxAdView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } catch (Exception ex) {
                FAdsUtils.writeLogs("setUpBannerLayerType error: " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Used by onAdLoaded; the click and impression reports perform the same empty check inline.
     */
    private void setUpCreativeId(@NonNull HashMap<String, String> map) {
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
    }

    /**
     * Set to elapsedRealtime when a load is accepted; it takes part in equals and hashCode.
     */
    protected long lifeTime;
    /**
     * Keeps this placeholder until the first generateUID call, so events sent before then carry it
     * as their id.
     */
    protected String UID = "not load yet";
    protected boolean wasShown;
    protected Context context;
    private boolean readyToSwap;
    /**
     * Set by onBannerSwamped and cleared on every load.
     */
    private boolean isBannerSwamped;
    private FAdsParams fAdsParams;
    @Nullable
    private MaxAdView maxAdView;
    private boolean active;
    private boolean isLoaded;
    private boolean isBannerLoading;
    private boolean isStartShowing;
    private final AtomicBoolean isEnableAdaptiveBanner = new AtomicBoolean();
    private boolean isBannerFailed;
    /**
     * A single map is cleared and refilled for each event, and the same instance is passed to the
     * listener, so its contents change when the next event is built.
     */
    private final HashMap<String, String> map = new HashMap<>();
    @Nullable
    private FAdsApplovinMaxListener listener;
    /**
     * Pending params, consumed on the next load or forceCheckParams.
     */
    @Nullable
    private FAdsParams newFAdsParams = null;
    private final FadsUserReportingCommonAPI fadsUserReportingCommon;
    private FAdsRequestDelay requestDelay;
    /**
     * Makes sure only the outcome of the first load answer, "1" or "0", is stored with FAdsLogger.
     */
    private boolean firstAnswer = true;
    private final FAdsRevenuePaidEventUseCase revenuePaidEventUseCase;
    private final FAdsCustomAdImpressionUseCase fAdsCustomAdImpressionUseCase;
    /**
     * Defaults that setPrecacheDefault replaces with the banner delay-load and show-time values
     * from params.
     */
    private long TIME_FOR_REQUEST = 5000L;
    private long TIME_FOR_SHOW = 15000L;
    /**
     * Read by getTimeShow only when the show-time extension is enabled and the value lies between
     * 5000 and 120000 inclusive.
     */
    private long refreshTimeServer = 0L;
    @Nullable
    private String placement = null;
    @Nullable
    private String analyticsTag = null;
    @Nullable
    private String creativeId = null;
    @Nullable
    private String adReviewCreativeId = "";
    /**
     * The adMax* fields cache the last ad's metrics from SDK callbacks for later click and
     * impression reports; null-guarded getters store "" instead of null.
     */
    private double adMaxRevenue = 0d;
    @Nullable
    private String adMaxUnit = "";
    @Nullable
    private String adMaxNetwork = "";
    @Nullable
    private String adMaxDisplayName = "";
    @Nullable
    private String adMaxRevenuePrecision = "";
    @Nullable
    private String adMaxDspId = "";
    @Nullable
    private String adMaxDspName = "";
    private int adMaxWidth = 0;
    private int adMaxHeight = 0;
    private FAdsBannerSize bannerSize;
    /**
     * Set when a load is accepted and cleared after an impression is sent or a load fails.
     */
    private boolean isNeedSendImpression = false;
    /**
     * While true, load does not apply pending params; either load callback clears it, so the
     * params wait for the following load.
     */
    private boolean isFadsParamsUpdatedOnActiveBanner = false;
    //  Если баннер не единственный, включается защита от двойного колбэка
    private boolean isSingleBannerView = true;

    protected Banner(Activity activity, FAdsParams fAdsParams, FadsUserReportingCommonAPI fadsUserReportingCommon,
                     final FAdsRevenuePaidEventUseCase revenuePaidEventUseCase,
                     final FAdsCustomAdImpressionUseCase fAdsCustomAdImpressionUseCase,
                     final FeatureFlagProvider featureFlagProvider) {
        // The view is created first because the layer-type, layout and precache steps below all
        // operate on it.
        this.maxAdView = new MaxAdView(fAdsParams.getAdUnitBanner(), activity);
        this.maxAdView.setListener(Banner.this);
        this.maxAdView.setRevenueListener(this);
        this.revenuePaidEventUseCase = revenuePaidEventUseCase;
        this.fAdsCustomAdImpressionUseCase = fAdsCustomAdImpressionUseCase;
        this.featureFlagProvider = featureFlagProvider;
        this.context = activity;
        this.fAdsParams = fAdsParams;
        this.fadsUserReportingCommon = fadsUserReportingCommon;
        this.requestDelay = new FAdsRequestDelay(5000L, fAdsParams.getBannerRequestDelay());
        this.bannerSize = fAdsParams.getfAdsBannerSize();
        setActive(true);
        setUpBannerLayerType(fAdsParams.isHardwareAcceleration());
        // Both flags must be on for the adaptive layout; otherwise the normal layout is used.
        if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER) && featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG)) {
            applyAdaptiveBannerParams();
        } else {
            applyNormalBannerParams();
        }
        checkIsSequentialCachingEnabled(maxAdView);
    }

    /**
     * Outcomes: parent visible in single mode starts auto-refresh; parent visible in multi-view
     * mode, parent not visible, or no parent stops it. The view's own visibility is not consulted.
     * A parent that is not a FrameLayout throws, the exception is logged, and the refresh state is
     * left as it was.
     */
    void checkAndSetAutoRefresh() {
        try {
            boolean checkParent = getParent() != null && maxAdView != null;

            if (checkParent) {
                int visibility = ((FrameLayout) getParent()).getVisibility();
                if (visibility == View.VISIBLE) {
                    if (isSingleBannerView) {
                        maxAdView.startAutoRefresh();
                    } else {
                        maxAdView.stopAutoRefresh();
                    }
                } else {
                    maxAdView.stopAutoRefresh();
                }
            } else {
                if (maxAdView != null) {
                    maxAdView.stopAutoRefresh();
                }
            }
        } catch (Exception ex) {
            FAdsUtils.writeLogs("checkAndSetAutoRefresh error: " + ex.getLocalizedMessage());
        }
    }


    /**
     * After this, the view getters return null, 0 or GONE, and internalLoad makes no request.
     */
    final void destroy() {
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = null;
    }

    @Override
    public boolean equals(Object o) {
        // Compares state flags, timings, the UID, params, size, delay, placement, tag, creative id
        // and the view. The map, the adMax* metrics, the context, the collaborators and the mode
        // flags are left out.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Banner banner = (Banner) o;

        if (lifeTime != banner.lifeTime) return false;
        if (wasShown != banner.wasShown) return false;
        if (readyToSwap != banner.readyToSwap) return false;
        if (isBannerSwamped != banner.isBannerSwamped) return false;
        if (active != banner.active) return false;
        if (isLoaded != banner.isLoaded) return false;
        if (isBannerLoading != banner.isBannerLoading) return false;
        if (isStartShowing != banner.isStartShowing) return false;
        if (isEnableAdaptiveBanner != banner.isEnableAdaptiveBanner) return false;
        if (isBannerFailed != banner.isBannerFailed) return false;
        if (firstAnswer != banner.firstAnswer) return false;
        if (TIME_FOR_REQUEST != banner.TIME_FOR_REQUEST) return false;
        if (TIME_FOR_SHOW != banner.TIME_FOR_SHOW) return false;
        if (refreshTimeServer != banner.refreshTimeServer) return false;
        if (!UID.equals(banner.UID)) return false;
        if (listener != null ? !listener.equals(banner.listener) : banner.listener != null)
            return false;
        if (fAdsParams != null ? !fAdsParams.equals(banner.fAdsParams) : banner.fAdsParams != null)
            return false;
        if (newFAdsParams != null ? !newFAdsParams.equals(banner.newFAdsParams) : banner.newFAdsParams != null)
            return false;
        if (bannerSize != null ? !bannerSize.equals(banner.bannerSize) : banner.bannerSize != null)
            return false;
        if (requestDelay != null ? !requestDelay.equals(banner.requestDelay) : banner.requestDelay != null)
            return false;
        if (placement != null ? !placement.equals(banner.placement) : banner.placement != null)
            return false;
        if (analyticsTag != null ? !analyticsTag.equals(banner.analyticsTag) : banner.analyticsTag != null)
            return false;
        if (creativeId != null ? !creativeId.equals(banner.creativeId) : banner.creativeId != null)
            return false;
        return maxAdView != null ? maxAdView.equals(banner.maxAdView) : banner.maxAdView == null;
    }


    /**
     * Applies pending params immediately without starting a load, and without regard to the
     * active-banner deferral flag.
     */
    protected void forceCheckParams() {
        checkIsNeedApplyNewParams();
    }

    @Nullable
    MaxAdView geView() {
        return maxAdView;
    }

    @Nullable
    String getAnalyticsTag() {
        return analyticsTag;
    }

    int getBannerHeightPx() {
        // Without a banner size, the height falls back to WRAP_CONTENT.
        return bannerSize != null ? bannerSize.getBannerHeightPx() : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    int getBannerWidthPx() {
        // Without a banner size, the width falls back to MATCH_PARENT.
        return bannerSize != null ? bannerSize.getBannerWidthPx() : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    int getChildCount() {
        return maxAdView == null ? 0 : maxAdView.getChildCount();
    }

    boolean getIsBannerLoading() {
        return isBannerLoading;
    }

    boolean getIsBannerShowing() {
        return isStartShowing;
    }

    @Nullable
    ViewGroup.LayoutParams getLayoutParams() {
        return maxAdView == null ? null : maxAdView.getLayoutParams();
    }

    @Nullable
    ViewParent getParent() {
        return maxAdView == null ? null : maxAdView.getParent();
    }

    @Nullable
    String getPlacement() {
        return placement;
    }

    long getTimeLoad() {
        // Shifts the request time by how much the effective show time differs from TIME_FOR_SHOW.
        // With the defaults 5000 and 15000 and no server value, the result is 5000 + 15000 - 15000
        // = 5000. With a valid server value of 30000, it is 5000 + 30000 - 15000 = 20000. With
        // request 2000, show 30000 and server value 10000, the result is -18000, so 2000 is
        // returned.
        long timeWithFPelnoZo = TIME_FOR_REQUEST + getTimeShow() - TIME_FOR_SHOW;
        if (timeWithFPelnoZo < 0) {
            timeWithFPelnoZo = TIME_FOR_REQUEST;
        }
        FAdsUtils.writeLogs("banner getTimeLoad: " + timeWithFPelnoZo);
        return timeWithFPelnoZo;
    }

    long getTimeShow() {
        long time;
        // Assumes fAdsParams is non-null. The server value is used only when the extension flag is
        // on and the value falls within 5000 to 120000.
        if (fAdsParams.isBannerShowTimeExt() && this.refreshTimeServer >= 5000L && this.refreshTimeServer <= 120000L) {
            time = this.refreshTimeServer;
        } else {
            time = TIME_FOR_SHOW;
        }
        FAdsUtils.writeLogs("banner getTimeShow: " + time);
        return time;
    }

    int getVisibility() {
        return maxAdView == null ? View.GONE : maxAdView.getVisibility();
    }

    @Override
    public int hashCode() {
        int result = UID.hashCode();
        result = 31 * result + (int) (lifeTime ^ (lifeTime >>> 32));
        result = 31 * result + (wasShown ? 1 : 0);
        result = 31 * result + (readyToSwap ? 1 : 0);
        result = 31 * result + (isBannerSwamped ? 1 : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (isLoaded ? 1 : 0);
        result = 31 * result + (isBannerLoading ? 1 : 0);
        result = 31 * result + (isStartShowing ? 1 : 0);
        result = 31 * result + (isEnableAdaptiveBanner.get() ? 1 : 0);
        result = 31 * result + (isBannerFailed ? 1 : 0);
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        result = 31 * result + (fAdsParams != null ? fAdsParams.hashCode() : 0);
        result = 31 * result + (newFAdsParams != null ? newFAdsParams.hashCode() : 0);
        result = 31 * result + (bannerSize != null ? bannerSize.hashCode() : 0);
        result = 31 * result + (requestDelay != null ? requestDelay.hashCode() : 0);
        result = 31 * result + (firstAnswer ? 1 : 0);
        result = 31 * result + (int) (TIME_FOR_REQUEST ^ (TIME_FOR_REQUEST >>> 32));
        result = 31 * result + (int) (TIME_FOR_SHOW ^ (TIME_FOR_SHOW >>> 32));
        result = 31 * result + (int) (refreshTimeServer ^ (refreshTimeServer >>> 32));
        result = 31 * result + (placement != null ? placement.hashCode() : 0);
        result = 31 * result + (analyticsTag != null ? analyticsTag.hashCode() : 0);
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        result = 31 * result + (maxAdView != null ? maxAdView.hashCode() : 0);
        return result;
    }

    public boolean isActive() {
        return active;
    }

    boolean isBannerSwamped() {
        return isBannerSwamped;
    }

    boolean isEnabledAdaptiveBanner() {
        return isEnableAdaptiveBanner.get();
    }

    boolean isLoaded() {
        return isLoaded;
    }

    boolean isReadyToSwap() {
        return readyToSwap;
    }

    /**
     * Pending params are applied before the request so that a changed ad unit's new view is the
     * one that loads. isBannerLoading is set even when no view exists and no request follows.
     */
    public void load(@Nullable String key, @Nullable Object value) {
        isBannerLoading = true;
        isBannerSwamped = false;
        setActive(true);
        if (!this.isFadsParamsUpdatedOnActiveBanner) {
            checkIsNeedApplyNewParams();
        }
        loadBanner(key, value);
    }

    @Override
    final public void onAdClicked(MaxAd ad) {
        // Only the identity fields are refreshed from the clicked ad; revenue and size keep the
        // values from the last load.
        adMaxUnit = ad.getAdUnitId();
        adMaxNetwork = ad.getNetworkName();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adMaxRevenuePrecision = ad.getRevenuePrecision();
        adMaxDspId = ad.getDspId() != null ? ad.getDspId() : "";
        adMaxDspName = ad.getDspName() != null ? ad.getDspName() : "";

        map.clear();
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("network", adMaxNetwork);
        map.put("adUnit", adMaxUnit);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }

        map.put("precision", adMaxRevenuePrecision);
        map.put("dsp_id", adMaxDspId);
        map.put("dsp_name", adMaxDspName);
        setUpAdReviewCreativeId(map);

        FAdsUtils.writeLogs("banner clicked", map);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_click", map, EventLevel.IMPORTANT.level());
        }
    }

    @Override
    final public void onAdCollapsed(MaxAd ad) {
        FAdsUtils.writeLogs("banner " + UID + " collapsed");
    }

    @Override
    final public void onAdDisplayed(MaxAd ad) {
        // Only records values for later reports; no listener event is sent from here.
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        adMaxRevenue = ad.getRevenue();
        adMaxNetwork = ad.getNetworkName();
        adMaxUnit = ad.getAdUnitId();
        FAdsUtils.writeLogs("banner " + UID + " onAdDisplayed");
    }

    @Override
    final public void onAdHidden(MaxAd ad) {
        FAdsUtils.writeLogs("banner " + UID + " onAdHidden");
    }

    @Override
    final public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        FAdsUtils.writeLogs("banner " + UID + " onAdDisplayFailed: " + error);
    }

    @Override
    final public void onAdExpanded(MaxAd ad) {
        FAdsUtils.writeLogs("banner " + UID + " expanded");
    }

    @Override
    final public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Clears the deferral so the next load applies any pending params.
        isFadsParamsUpdatedOnActiveBanner = false;
        isBannerFailed = true;
        // A failed request cancels any impression still pending from an earlier load.
        isNeedSendImpression = false;

        // In single mode the failure gets a fresh UID; in multi-view mode it keeps the UID of its
        // request.
        if (isSingleBannerView) {
            this.generateUID();
        }

        isBannerLoading = false;
        map.clear();
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("error", FAdsUtils.getMaxErrorMessage(error.getMessage()));
        map.put("error_code", String.valueOf(error.getCode()));
        map.put("adUnit", adUnitId);

        FAdsWaterfall.setUpLatency(listener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, error.getWaterfall(), map);

        FAdsUtils.writeLogs("banner failed to load.", map);
        FAdsWaterfall.printWaterfallInfo(error);

        if (listener != null) {
            listener.FAdsEvent("ad_banner_failed", map, EventLevel.DEFAULT.level());
        }

        FAdsWaterfall.calculateBannerTimeWaterfall(context, false, error.toString());

        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_BANNER, "0");
        }
        // Auto-refresh is re-evaluated before the onFailed hook runs.
        checkAndSetAutoRefresh();
        FAdsWaterfall.setBannerTimeWaterfall();
        onFailed();
    }

    @Override
    final public void onAdLoaded(MaxAd ad) {
        isFadsParamsUpdatedOnActiveBanner = false;
        // Metrics are captured before the guards, so a rejected duplicate callback still
        // overwrites the adMax* fields.
        adMaxRevenue = ad.getRevenue();
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        adMaxWidth = ad.getSize().getWidth();
        adMaxHeight = ad.getSize().getHeight();
        adMaxUnit = ad.getAdUnitId();
        adMaxNetwork = ad.getNetworkName();
        adMaxDisplayName = ad.getFormat().getLabel();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adMaxRevenuePrecision = ad.getRevenuePrecision();
        adMaxDspId = ad.getDspId() != null ? ad.getDspId() : "";
        adMaxDspName = ad.getDspName() != null ? ad.getDspName() : "";

        if (enableProtectionInCaseBannerFailed()) {
            return;
        }

        if (enableProtectionInCaseDoubleCallbackBannerLoaded()) {
            return;
        }

        isNeedSendImpression = true;
        // In single mode each accepted answer gets a new UID, which the cached and impression
        // events then share.
        if (isSingleBannerView) {
            generateUID();
        }
        isLoaded = true;
        isBannerLoading = false;

        map.clear();
        map.put("network", adMaxNetwork);
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("adUnit", adMaxUnit);
        map.put("precision", adMaxRevenuePrecision);
        map.put("dsp_id", adMaxDspId);
        map.put("dsp_name", adMaxDspName);
        FAdsWaterfall.setUpLatency(listener, MaxNetworkResponseInfo.AdLoadState.AD_LOADED, ad.getWaterfall(), map);

        setUpCreativeId(map);
        setUpAdReviewCreativeId(map);

        FAdsUtils.writeLogs("banner loaded", map);
        FAdsWaterfall.printWaterfallInfo(ad);

        if (listener != null) {
            listener.FAdsEvent("ad_banner_cached", map, EventLevel.DEFAULT.level());
        }
        FAdsWaterfall.calculateBannerTimeWaterfall(context, true, null);
        // lifeTime marks the moment this load was accepted, taken from elapsedRealtime.
        lifeTime = SystemClock.elapsedRealtime();
        onLoad();

        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_BANNER, "1");
        }

        // A successful answer resets the request delay.
        this.requestDelay.resetDelay();
        checkAndSetAutoRefresh();
        FAdsWaterfall.setBannerTimeWaterfall();
        // Runs last, so the impression is sent now only if the banner and its parent are already
        // visible; otherwise it waits for setVisibility.
        onImpression();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Stored before delegating so that later click and impression maps include
        // creative_id_ext.
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        revenuePaidEventUseCase.invoke(ad, listener, AdFormat.BANNER, fAdsParams);
        FAdsUtils.writeLogs("banner " + this.UID + " " + "onAdRevenuePaid: " + ad.getRevenue());
    }

    void onBannerSwamped() {
        isBannerSwamped = true;
    }

    /**
     * Empty hooks that subclasses can override: onFailed runs at the end of a load failure, and
     * onLoad runs after an accepted load's cached event.
     */
    void onFailed() {
    }

    void onLoad() {
    }

    @Nullable
    protected FAdsParams readFAdsParams() {
        return fAdsParams;
    }

    long readRequestDelay() {
        // Falls back to 5000 when no delay object exists.
        return this.requestDelay != null ? this.requestDelay.getDelay() : 5000L;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    void setAnalyticsTag(@Nullable String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }

    /**
     * Queues params for the next load.
     */
    void setFadsParamsUpdated(@NonNull FAdsParams fAdsParams) {
        this.newFAdsParams = fAdsParams;
    }

    protected void setFadsParamsUpdatedActiveBanner(@NonNull FAdsParams fAdsParams) {
        // Queues params but defers them until the current request answers, because load skips them
        // while the flag is set.
        this.isFadsParamsUpdatedOnActiveBanner = true;
        this.newFAdsParams = fAdsParams;
    }

    void setListener(@Nullable FAdsApplovinMaxListener adsApplovinMaxListener) {
        this.listener = adsApplovinMaxListener;
    }

    void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    void setNewFAdsParams(@NonNull FAdsParams fAdsParams) {
        // Applies params immediately. Unlike the pending path, it keeps the current request delay
        // and timings, leaves newFAdsParams as it is, and keeps the old size when the new one is
        // null.
        this.fAdsParams = fAdsParams;
        FAdsUtils.writeLogs("banner newFAdsParams: " + fAdsParams);
        if (this.fAdsParams.getfAdsBannerSize() != null) {
            bannerSize = this.fAdsParams.getfAdsBannerSize();
        }

        checkAndSetAdUnitId(fAdsParams.getAdUnitBanner());
    }

    void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    /**
     * Called when pending params are applied; getTimeLoad and getTimeShow read these values.
     */
    void setPrecacheDefault(long requestTime, long showTime) {
        TIME_FOR_REQUEST = requestTime;
        TIME_FOR_SHOW = showTime;
    }

    protected void setReadyToSwap(boolean readyToSwap_) {
        this.readyToSwap = readyToSwap_;
    }

    protected void setSingleBannerView(boolean singleBannerView) {
        this.isSingleBannerView = singleBannerView;
        // Auto-refresh is recomputed at once because the mode decides whether it may run.
        this.checkAndSetAutoRefresh();
    }

    void setVisibility(int visibility) {
        if (this.maxAdView != null) {
            this.maxAdView.setVisibility(visibility);
            // Hiding the view stops auto-refresh, but showing it does not restart it; that happens
            // only through checkAndSetAutoRefresh.
            if (visibility != View.VISIBLE) {
                this.maxAdView.stopAutoRefresh();
            }
            // Lets a pending impression fire as soon as the view becomes visible; while hidden,
            // the check fails and the impression stays pending.
            this.onImpression();
        }
    }

    void startShowing(boolean isStart) {
        // Only stored here and read back through getIsBannerShowing.
        isStartShowing = isStart;
    }
}
