/*
 * Wraps a MoPub banner view that also acts as its own listener, and turns each load cycle into
 * analytics events for the `FAdsListener`. `load(keywords)` resets the per-request state, gives
 * the request a fresh UID and emits a request event before asking MoPub for an ad. The loaded and
 * failed callbacks then read the ad response to learn the network, line item and server refresh
 * time. They build an event map, record waterfall timing and call the `onLoad`/`onFailed` hooks.
 * `onBannerSwaped` later reports the impression, and a main-looper handler can retry a blocked
 * load after a 5 s pause.
 */
package com.almedex.fads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.FAdsConnectivity;
import com.almedex.FAdsLineItemParser;
import com.almedex.FAdsWaterfall;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Banner extends MoPubView implements MoPubView.BannerAdListener {
    private FAdsBannerSize bannerSize;
    /**
     * Holds a placeholder until the first request; `internalLoad` replaces it with a random UUID
     * each time, and it is sent as "id" in every event and compared in `equals`.
     */
    protected String UID = "not load yet";
    private String network;
    private String lineItem;
    private FAdsListener listener;
    private FAdsRequestDelay requestDelay;
    protected Context context;
    private MoPubAdSize adSize;
    private FAds.FAdsParams fAdsParams;
    /**
     * One map instance is cleared and refilled for every event and handed to the listener each
     * time, so its contents only reflect the most recent event.
     */
    private final HashMap<String, String> map = new HashMap<>();

    @Nullable
    private FAds.FAdsParams newFAdsParams = null;

    /**
     * Makes sure only the first outcome, loaded ("1") or failed ("0"), is stored in `FAdsLogger`;
     * later results are not logged there.
     */
    private boolean firstAnswer = true;
    private boolean isBannerLoading;
    private boolean isBannerSwamped;
    private boolean isStartShowing;
    @Nullable
    private String placement = null;
    @Nullable
    private String analyticsTag = null;
    private boolean active;
    protected boolean wasShown;
    @Nullable
    private String creativeId = null;
    private boolean isLoaded;
    private boolean isBannerFailed;
    protected long lifeTime;
    private boolean readyToSwap;

    @Nullable
    private Handler restartLoadIfAdUnitBlocked = null;
    private boolean isRunningTimerAdUnitBlockedByRateLimit;

    protected Banner(Context context, FAds.FAdsParams fAdsParams, FAdsListener listener) {
        super(context);
        this.context = context;
        this.fAdsParams = fAdsParams;
        // The base delay is 5000 ms plus the configured banner request delay; it is reset after
        // every successful load.
        this.requestDelay = new FAdsRequestDelay(5000L, fAdsParams.bannerRequestDelay);
        this.bannerSize = fAdsParams.fAdsBannerSize;
        this.listener = listener;
        this.setBannerAdListener(this);
        setActive(true);

        Map<String, Object> localExtras = getLocalExtras();
        // Only a height of exactly 90 dp selects `HEIGHT_90` with mytarget_adsize 2; a null size
        // or any other height, for example 50 or 100, falls back to `HEIGHT_50` with
        // mytarget_adsize 0.
        if (bannerSize != null && bannerSize.getBannerHeightDp() == 90) {
            localExtras.put("mytarget_adsize", 2);
            adSize = MoPubAdSize.HEIGHT_90;
        } else {
            localExtras.put("mytarget_adsize", 0);
            adSize = MoPubAdSize.HEIGHT_50;
        }
        setAdSize(adSize);
        // Writes the modified extras back so the size hint travels with the ad request.
        setLocalExtras(localExtras);

        // Bound to the main looper so the delayed retry in `startTimerLazyLoadIfAdUnitBlocked`
        // runs on the UI thread.
        restartLoadIfAdUnitBlocked = new Handler(Looper.getMainLooper());
    }

    /**
     * Swaps in queued parameters once and then clears them. The banner size is kept when the new
     * parameters carry none. The request delay, ad unit id and load/show timings are all rebuilt
     * from the new values, so the next request uses the new ad unit.
     */
    private void checkIsNeedApplyNewParams() {
        if (newFAdsParams != null) {
            FAdsUtils.writeLogs("banner newFAdsParams: " + newFAdsParams.toString());
            fAdsParams = newFAdsParams;
            FAdsBannerSize size = newFAdsParams.fAdsBannerSize;
            bannerSize = size != null ? size : bannerSize;
            requestDelay = new FAdsRequestDelay(5000L, fAdsParams.bannerRequestDelay);
            setAdUnitId(fAdsParams.adUnitBanner);
            setPrecacheDefault(fAdsParams.bannerDelayLoad, fAdsParams.bannerShowTime);
            newFAdsParams = null;
        }
    }

    /**
     * Runs inside the load and fail callbacks, after MoPub has stored its response. A missing
     * controller or response leaves the previous network, line item and refresh time untouched.
     * When `bannerShowTimeExt` is off, the refresh time is forced to 0 so `getTimeShow` uses its
     * default.
     */
    private void checkParams() {
        if (getAdViewController() != null) {
            AdResponse adResponse = getAdViewController().getAdResponse();
            if (adResponse != null) {
                network = FAdsLineItemParser.getNetworkName(adResponse.getBaseAdClassName());
                Map<String, String> serverExtras = adResponse.getServerExtras();
                lineItem = FAdsLineItemParser.parseLineItem(network, serverExtras);

                if (fAdsParams.bannerShowTimeExt) {
                    refreshTimeServer = FAdsUtils.parseRefreshTime(serverExtras);
                } else {
                    refreshTimeServer = 0;
                }
            }
        }
    }

    /**
     * Guard for `onBannerLoaded`: once the current request has failed, a late loaded callback is
     * ignored; `internalLoad` clears the flag.
     */
    private boolean enableProtectionInCaseBannerFailed() {
        return isBannerFailed;
    }

    /**
     * Guard against a second loaded callback for the same request, which would otherwise send
     * duplicate cached events and timings.
     */
    private boolean enableProtectionInCaseDoubleCallbackBannerLoaded() {
        return isLoaded;
    }

    @Nullable
    private String getMoPubCreativeId() {
        String creativeId = null;
        if (getAdViewController() != null) {
            AdResponse adResponse = getAdViewController().getAdResponse();

            if (adResponse != null) {
                String dspCreativeId = adResponse.getDspCreativeId();
                String creativeIdFromAdResponse = adResponse.getCreativeId();

                FAdsUtils.writeLogs("banner dspCreativeId: " + dspCreativeId);
                FAdsUtils.writeLogs("banner creativeId: " + creativeIdFromAdResponse);

                // Uses the DSP creative id when it is non-empty, otherwise the creative id from
                // the response; the result may still be null.
                creativeId = TextUtils.isEmpty(dspCreativeId) ? creativeIdFromAdResponse : dspCreativeId;
            }
        }
        return creativeId;
    }

    @Nullable
    private ImpressionData getMoPubImpressionData() {
        if (getAdViewController() != null) {
            AdResponse adResponse = getAdViewController().getAdResponse();
            if (adResponse != null) {
                return adResponse.getImpressionData();
            }
            return null;
        }
        return null;
    }

    /**
     * Per-request flags must be reset before `loadAd`, otherwise the guards in `onBannerLoaded`
     * would drop callbacks left over from the previous request.
     */
    private void internalLoad() {
        FAdsWaterfall.setBannerTimeWaterfall();
        wasShown = false;
        isLoaded = false;
        isBannerFailed = false;
        UID = UUID.randomUUID().toString();
        map.clear();
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("adUnit", getAdUnitId());
        FAdsUtils.writeLogs("banner requested", map);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_request", map, null);
        }
        loadAd();
    }

    /**
     * Keywords may be null; they are set before the request so that they are sent with it.
     */
    private void loadBanner(@Nullable String keywords) {
        FAdsUtils.writeLogs("HeaderBidding: banner setKeywords: \n" + keywords);
        setKeywords(keywords);
        internalLoad();
    }

    private void setUpAdGroupNameFromImpressionData(@Nullable ImpressionData impressionData, @NonNull HashMap<String, String> map) {
        if (impressionData != null) {
            String adGroupName = impressionData.getAdGroupName();
            if (!TextUtils.isEmpty(adGroupName)) {
                map.put("adgroup_name", adGroupName);
            }
        }
    }

    /**
     * Prefers a creative id held in `FadsCache`. It is consumed: deleted from the cache and the
     * view tag is cleared. The field is assigned even when the cached value is empty, in which
     * case the id from the ad response is added to the map instead.
     */
    private void setUpCreativeId(@NonNull MoPubView view, @NonNull HashMap<String, String> map) {
        String creativeIdHashCodeKey = FadsCache.getBannerResponseId();
        creativeId = creativeIdHashCodeKey;
        if (!TextUtils.isEmpty(creativeIdHashCodeKey)) {
            map.put("creative_id", creativeIdHashCodeKey);
            FadsCache.deleteBannerResponseId(creativeIdHashCodeKey);
            view.setTag(null);
        } else {
            setUpMoPubCreativeId(map);
        }
    }

    private void setUpMoPubCreativeId(HashMap<String, String> map) {
        String creativeIdRawData = getMoPubCreativeId();
        if (!TextUtils.isEmpty(creativeIdRawData)) {
            map.put("creative_id", creativeIdRawData);
        }
    }

    /**
     * Drops every pending retry and clears the running flag so that a new retry can be scheduled
     * later; exceptions are only logged.
     */
    protected void cancelRestartLoadIfAdUnitBlocked() {
        try {
            if (restartLoadIfAdUnitBlocked != null) {
                FAdsUtils.writeLogs("HeaderBidding: cancelRestartLoadIfAdUnitBlocked: ");
                restartLoadIfAdUnitBlocked.removeCallbacksAndMessages(null);
                isRunningTimerAdUnitBlockedByRateLimit = false;
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("HeaderBidding: cancelRestartLoadIfAdUnitBlocked error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Equality is based on the request UID and configuration fields rather than view identity, so
     * it changes after every `load`.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Banner banner = (Banner) o;

        if (!UID.equals(banner.UID)) return false;
        if (network != null ? !network.equals(banner.network) : banner.network != null) return false;
        if (lineItem != null ? !lineItem.equals(banner.lineItem) : banner.lineItem != null) return false;
        if (fAdsParams != null ? !fAdsParams.equals(banner.fAdsParams) : banner.fAdsParams != null)
            return false;
        if (newFAdsParams != null ? !newFAdsParams.equals(banner.newFAdsParams) : banner.newFAdsParams != null)
            return false;
        if (bannerSize != null ? !bannerSize.equals(banner.bannerSize) : banner.bannerSize != null)
            return false;
        if (adSize != banner.adSize) return false;
        if (requestDelay != null ? !requestDelay.equals(banner.requestDelay) : banner.requestDelay != null)
            return false;
        if (placement != null ? !placement.equals(banner.placement) : banner.placement != null)
            return false;
        if (analyticsTag != null ? !analyticsTag.equals(banner.analyticsTag) : banner.analyticsTag != null)
            return false;
        return creativeId != null ? creativeId.equals(banner.creativeId) : banner.creativeId == null;
    }

    @Nullable
    public String getAnalyticsTag() {
        return analyticsTag;
    }

    public int getBannerHeightPx() {
        return bannerSize != null ? bannerSize.getBannerHeightPx() : LayoutParams.WRAP_CONTENT;
    }

    public int getBannerWidthPx() {
        return bannerSize != null ? bannerSize.getBannerWidthPx() : LayoutParams.MATCH_PARENT;
    }

    boolean getIsBannerLoading() {
        return isBannerLoading;
    }

    boolean getIsBannerShowing() {
        return isStartShowing;
    }

    @Nullable
    public String getPlacement() {
        return placement;
    }

    private long TIME_FOR_REQUEST = 5000;
    private long TIME_FOR_SHOW = 15000;
    private long refreshTimeServer = 0;

    /**
     * Shifts the default request time by however much the show time exceeds its default. With the
     * defaults 5000/15000 and a server time of 30000, the result is 5000+30000-15000 = 20000. A
     * negative result falls back to `TIME_FOR_REQUEST`: 1000, 5000 and 15000 give -9000, so 1000
     * is returned.
     */
    protected long getTimeLoad() {
        long time = TIME_FOR_REQUEST + getTimeShow() - TIME_FOR_SHOW;
        long timeLoad = time >= 0 ? time : TIME_FOR_REQUEST;
        FAdsUtils.writeLogs("banner getTimeLoad: " + timeLoad);
        return timeLoad;
    }

    protected long getTimeShow() {
        // The server refresh time is honoured only when the flag is on and it lies within
        // 5000..120000 ms inclusive; otherwise `TIME_FOR_SHOW` is used, so a server value of 3000
        // yields 15000 by default.
        long timeShow = fAdsParams.bannerShowTimeExt && refreshTimeServer >= 5000L && refreshTimeServer <= 120000L ? refreshTimeServer : TIME_FOR_SHOW;
        FAdsUtils.writeLogs("banner getTimeShow: " + timeShow);
        return timeShow;
    }

    @Override
    public int hashCode() {
        int result = UID != null ? UID.hashCode() : 0;
        result = 31 * result + (network != null ? network.hashCode() : 0);
        result = 31 * result + (lineItem != null ? lineItem.hashCode() : 0);
        result = 31 * result + (fAdsParams != null ? fAdsParams.hashCode() : 0);
        result = 31 * result + (newFAdsParams != null ? newFAdsParams.hashCode() : 0);
        result = 31 * result + (bannerSize != null ? bannerSize.hashCode() : 0);
        result = 31 * result + (adSize != null ? adSize.hashCode() : 0);
        result = 31 * result + (requestDelay != null ? requestDelay.hashCode() : 0);
        result = 31 * result + (placement != null ? placement.hashCode() : 0);
        result = 31 * result + (analyticsTag != null ? analyticsTag.hashCode() : 0);
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        return result;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBannerSwamped() {
        return isBannerSwamped;
    }

    boolean isLoaded() {
        return isLoaded;
    }

    boolean isReadyToSwap() {
        return readyToSwap;
    }

    /**
     * Marks the banner as loading and active before applying queued parameters, so the request
     * below already uses any new ad unit and timings.
     */
    public void load(@Nullable String keywords) {
        this.isBannerLoading = true;
        this.isBannerSwamped = false;
        setActive(true);
        checkIsNeedApplyNewParams();
        loadBanner(keywords);
    }

    @Override
    public void onBannerClicked(MoPubView view) {
        map.clear();
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("network", network);
        map.put("adUnit", view.getAdUnitId());
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("banner clicked", map);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_click", map, null);
        }
    }

    @Override
    public void onBannerCollapsed(MoPubView view) {
        FAdsUtils.writeLogs("banner " + UID + " collapsed");
    }

    @Override
    public void onBannerExpanded(MoPubView view) {
        FAdsUtils.writeLogs("banner " + UID + " expanded");
    }

    /**
     * The failed flag is set first so that any later loaded callback for this request is ignored.
     * Cancelling the retry timer stops a queued reload from firing after the result is known.
     */
    @Override
    public void onBannerFailed(MoPubView view, MoPubErrorCode moPubErrorCode) {
        isBannerFailed = true;
        checkParams();
        cancelRestartLoadIfAdUnitBlocked();
        isBannerLoading = false;
        map.clear();
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("error", moPubErrorCode.toString());
        map.put("adUnit", view.getAdUnitId());
        FAdsUtils.writeLogs("banner failed to load.", map);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_failed", map, FAdsService.FIREBASE.toString());
        }
        FAdsWaterfall.calculateBannerTimeWaterfall(context, false, moPubErrorCode.toString());

        // The first failure is logged as "0", in the same way the first success is logged as "1".
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_BANNER, "0");
        }
        // `onFailed` and `onLoad` do nothing here; they are package-private hooks that subclasses
        // can override to react after the events have been sent.
        onFailed();
    }

    void onFailed() {
    }

    @Override
    public void onBannerLoaded(MoPubView view) {

        if (enableProtectionInCaseBannerFailed()) {
            return;
        }

        if (enableProtectionInCaseDoubleCallbackBannerLoaded()) {
            return;
        }

        // Set before anything else so that a reentrant or repeated loaded callback hits the guard
        // above.
        isLoaded = true;
        checkParams();
        isBannerLoading = false;
        cancelRestartLoadIfAdUnitBlocked();
        map.clear();
        map.put("network", network);
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("adUnit", view.getAdUnitId());

        ImpressionData impressionData = getMoPubImpressionData();

        setUpAdGroupNameFromImpressionData(impressionData, map);
        // This may also fill the `creativeId` field, which `onBannerSwaped` reuses later for the
        // impression event.
        setUpCreativeId(view, map);

        // Adds the winning header-bidding value, taken from the merged bidder keywords, to the
        // cached event.
        HashMap<String, String> mergedBidderKeywords = HeaderBiddingBanner.getMergedBidderKeywords();
        HeaderBiddingUtils.setUpBidderWinValue(mergedBidderKeywords, map);

        FAdsUtils.writeLogs("banner loaded (lineitem = " + lineItem + ")", map);

        if (listener != null) {
            listener.FAdsEvent("ad_banner_cached", map, FAdsService.FIREBASE.toString());
        }
        FAdsWaterfall.calculateBannerTimeWaterfall(context, true, null);
        // Records the load time in epoch milliseconds.
        lifeTime = (new Date()).getTime();
        onLoad();
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_BANNER, "1");
        }
        // A successful load returns the request delay to its base value.
        requestDelay.resetDelay();
    }

    void onLoad() {
    }

    /**
     * Reports an impression once the banner is swapped in. The impression data is forwarded and
     * its revenue string, when non-empty, is added to the event. Size, placement and tag are
     * included, and the creative id is taken from the last load or re-read from the ad response.
     */
    void onBannerSwaped() {
        isBannerSwamped = true;
        ImpressionData impressionData = getMoPubImpressionData();
        String revenue = null;

        if (impressionData != null) {
            revenue = FAdsUtils.sendImpressionData(listener, impressionData, getAdUnitId());
        }

        map.clear();
        map.put("network", network);
        if (!TextUtils.isEmpty(revenue)) {
            map.put("revenue", revenue);
        }
        setUpAdGroupNameFromImpressionData(impressionData, map);
        map.put("id", UID);
        map.put("connection", FAdsConnectivity.getConnectionName(context, false));
        map.put("adUnit", getAdUnitId());
        map.put("width", "" + getAdWidth());
        map.put("height", "" + getAdHeight());
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");

        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        } else {
            setUpMoPubCreativeId(map);
        }

        HashMap<String, String> mergedBidderKeywords = HeaderBiddingBanner.getMergedBidderKeywords();
        HeaderBiddingUtils.setUpBidderWinValue(mergedBidderKeywords, map);

        if (listener != null) {
            listener.FAdsEvent("ad_banner_impression", map, null);
        }
    }

    @Nullable
    protected FAdsBannerSize readFAdsBannerSize() {
        return bannerSize;
    }

    @Nullable
    protected FAds.FAdsParams readFAdsParams() {
        return fAdsParams;
    }

    public long readRequestDelay() {
        // Falls back to 5000 ms when no delay object exists.
        return requestDelay != null ? requestDelay.getDelay() : 5000L;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAnalyticsTag(@Nullable String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }

    protected void setFadsParamsUpdated(@NonNull FAds.FAdsParams fAdsParams) {
        this.newFAdsParams = fAdsParams;
    }

    void setListener(FAdsListener listener) {
        this.listener = listener;
    }

    void setLoaded(boolean loaded) {
        this.isLoaded = loaded;
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    /**
     * Overrides the bases used by `getTimeLoad` and `getTimeShow`; these are also reapplied
     * whenever queued parameters are applied.
     */
    protected void setPrecacheDefault(long milstimeLoad, long milstimeShow) {
        TIME_FOR_REQUEST = milstimeLoad;
        TIME_FOR_SHOW = milstimeShow;
    }

    protected void setReadyToSwap(boolean readyToSwap) {
        this.readyToSwap = readyToSwap;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        try {
            // A layout pass is requested only when the view becomes visible; any exception is
            // caught and logged.
            if (getVisibility() == View.VISIBLE) {
                requestLayout();
                FAdsUtils.writeLogs("banner requestLayout ok ");
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner requestLayout error: " + e.getLocalizedMessage());
        }
    }

    void startShowing(boolean isStartShowing) {
        this.isStartShowing = isStartShowing;
    }

    /**
     * Schedules at most one retry at a time, with a fixed 5000 ms pause. When it fires, the
     * callback runs only if the banner is still active and not loaded; otherwise the loading flag
     * is cleared. Load and fail callbacks cancel the retry.
     */
    protected void startTimerLazyLoadIfAdUnitBlocked(FunctionCallback callback) {
        long pause = 5000L;
        FAdsUtils.writeLogs("AdUnit for Banner isBlocked by time, pause is: " + pause);
        if (restartLoadIfAdUnitBlocked != null && !isRunningTimerAdUnitBlockedByRateLimit) {
            isRunningTimerAdUnitBlockedByRateLimit = true;
            restartLoadIfAdUnitBlocked.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRunningTimerAdUnitBlockedByRateLimit = false;
                    if (isActive() && !isLoaded) {
                        FAdsUtils.writeLogs("Try to load banner after pause: " + pause);

                        if (callback != null) {
                            callback.invoke();
                        }
                    } else {
                        isBannerLoading = false;
                        FAdsUtils.writeLogs("Banner isNot active: " + isActive() + " -> isBannerLoading: " + isBannerLoading + " -> isLoaded: " + isLoaded);
                    }
                }
            }, pause);
        }
    }
}
