/*
 * Runs a second, post-bid interstitial auction on top of a MAX interstitial held by an
 * InterstitialAdCore. MAX events from the core arrive through eventCallback, and each one starts a
 * post-bid request. That request's price floor comes from the MAX ad's revenue. Once a post-bid ad
 * loads, postBidCached sends show, revenue, loading and show-failure handling to it instead of the
 * core. Post-bid callbacks become analytics events that carry the core's waterfall states. After a
 * close, show or play failure, or expiry, a new post-bid ad is requested while a MAX ad is still
 * cached; otherwise the core's post-bid state is cleared.
 */
package com.almedex.applovinmax

import adapters.AdapterProvider
import android.app.Activity
import featureflags.FeatureFlagProvider
import logging.AppLogger
import postbid.PostBidAd
import postbid.PostBidAdListener
import postbid.PostBidAdObject
import postbid.PostBidAdapterFactory
import postbid.PostBidInterstitial
import postbid.PriceConverter
import reporting.UserReportingCommon
import unnamed.BackgroundTimeTrackingUseCase
import unnamed.CustomAdImpressionUseCase
import unnamed.EventReportingUseCase
import unnamed.InterstitialReportingThresholdUseCase
import unnamed.PrepareParamsForEventUseCase
import unnamed.SegmentationWfUseCase
import unnamed.SegmentationWfUseCaseByAdUnit
import kotlin.math.max

/**
 * Parameters without val are only forwarded to postBidManager or stored in a var. The val
 * properties are also passed to the core, and most are used directly by the post-bid handlers
 * below.
 */
class FAdsInterstitialPostBid(
    private val activity: Activity,
    private val fAdsParams: FAdsParams,
    adEventListener: FAdsApplovinMaxListener?,
    adListener: FAdsAdListener?,
    private val fadsUserReportingCommon: UserReportingCommon,
    fAdsRevenueResolverUseCase: FAdsRevenueResolverUseCase,
    fAdsCustomAdImpressionUseCase: CustomAdImpressionUseCase,
    private val fadsFailToShowUseCase: FAdsFailToShowUseCase,
    private val featureFlagProvider: FeatureFlagProvider,
    private val tasksManager: ThreadDispatcher,
    private val fAdsSegmentationWfUseCase: SegmentationWfUseCase,
    fAdsSegmentationWfUseCaseByAdUnit: SegmentationWfUseCaseByAdUnit,
    private val fAdsBackgroundTimeTrackingUseCase: BackgroundTimeTrackingUseCase,
    private val fAdsPrepareParamsForEventUseCase: PrepareParamsForEventUseCase,
    private val fAdsInterstitialReportingThresholdUseCase: InterstitialReportingThresholdUseCase
) : FAdsInterstitialManager {

    /**
     * Set true by handleAdCached. Set false by expiry, request timeout, fail-to-play and a failed
     * post-bid load. While it is true, show, getRevenue, setLoadingInProgress and onShowFailed act
     * on the post-bid ad rather than the MAX ad.
     */
    private var postBidCached: Boolean = false
    /**
     * The ad object from the last onLoaded. Its CPM drives getRevenue, and its network and ad unit
     * fill the fail-to-show event. It is reset to null on each new request and on destroy.
     */
    private var loadedAd: PostBidAdObject? = null
    /**
     * The post-bid ad currently requested or loaded. It is destroyed and replaced on every
     * requestPostBid, and is read for readiness, failure and latency.
     */
    private var pendingAd: PostBidAd? = null
    /**
     * Set by setOnFinishCallback. Invoked when a post-bid request fails or times out while the
     * core holds no cached MAX ad.
     */
    private var onFinishCallback: (() -> Unit)? = null
    /**
     * Kept apart from the core's listener so setListener and destroy can swap or null it. Every
     * event below goes through it and is skipped when it is null.
     */
    private var adEventListener: FAdsApplovinMaxListener? = adEventListener

    override fun isLoading(): Boolean {
        // Counts as loading if either the core has a pending MAX ad or the current post-bid ad
        // reports it is loading.
        return postBidManager.hasPendingAd() || pendingAd?.isLoading() == true
    }

    override fun cancelFailToShowTimer() {
        fadsFailToShowUseCase.cancelTimer("interstitial")
    }

    override fun enableProtectionInCaseClosedStateNotReceived() {
        AppLogger.log("PostBid:  %s ", "error in enableProtectionInCaseClosedStateNotReceived")
    }

    override fun show() {
        // With a loaded post-bid ad, the QA options simulate a failure before anything is shown.
        // Fail-to-show is checked first, so when both options are on only it takes effect.
        if (postBidCached) {
            if (isQaFailToShowEnabled()) {
                AppLogger.log("PostBid:  %s", "isQaOptionIsTestFailToShowEnabled true")
                cancelFailToShowTimer()
                // postBidCached is true here, so onShowFailed routes to handleFailToShow.
                onShowFailed()
            } else if (isQaFailToPlayEnabled()) {
                AppLogger.log(
                    "PostBid:  %s",
                    "isQaOptionIsTestFailToPlayEnabled true"
                )
                // The lazily built default ad is passed as the ad object, supplying the network
                // name and ad unit id for the failtoplay event.
                handleFailToPlay(
                    getDefaultAdFactory(),
                    "Custom developer error in case isQaOptionIsTestFailToPlayEnabled"
                )
            } else {
                onPendingAdReady()
            }
        } else {
            // Without a post-bid ad, showing is handed to the core, and only when it holds a
            // cached MAX ad; otherwise nothing happens.
            finishPostBidIfReady()
        }
    }

    private fun finishPostBidIfReady() {
        if (postBidManager.isAdCached()) {
            postBidManager.finishPostBid()
        }
    }

    override fun getTimeoutMillis(): Long {
        return postBidManager.getTimeoutMillis()
    }

    override fun getRevenue(): Double {
        return if (postBidCached) {
            // Returns -1.0 when loadedAd is null or has no CPM. The core's MAX revenue is used
            // only when no post-bid ad is cached.
            loadedAd?.getPriceCpm()?.let { PriceConverter.cpmToRevenue(it) } ?: -1.0
        } else {
            postBidManager.getCmpMaxRevenue()
        }
    }

    override fun getCreativeId(): String? {
        return postBidManager.getCreativeId()
    }

    override fun getAdUnit(): String {
        return postBidManager.getAdUnit()
    }

    override fun getActivity(): Activity? {
        return postBidManager.getActivity()
    }

    // With a cached MAX ad the interstitial is available unless the post-bid ad has failed;
    // without one only a ready post-bid ad makes it available.
    override fun isAvailable(): Boolean {
        // Cases are checked in order and the first match wins. Example: a cached MAX ad with a
        // post-bid ad still loading (neither failed nor ready) reaches hasUnshownAd and returns
        // true. The same MAX ad with a failed post-bid ad stops at the first case and returns
        // false.
        return when {
            postBidManager.isAdCached() && pendingAd?.isFailed() == true -> false
            postBidManager.isAdCached() && pendingAd?.isReady() == true -> true
            postBidManager.isAdCached() && hasUnshownAd() -> true
            postBidManager.isAdCached() && pendingAd == null -> true
            postBidManager.isAdCached() -> false
            pendingAd?.isReady() == true -> true
            else -> false
        }
    }

    override fun onShowFailed() {
        if (postBidCached) {
            handleFailToShow()
        } else {
            // There is no post-bid ad to report, so the core just clears its pending state.
            postBidManager.clearPending(null)
        }
    }

    override fun setActive(active: Boolean) {
        // canLoad leaves the core's active state unchanged while a post-bid ad is ready, anything
        // is loading, or the core refuses a request.
        if (canLoad()) {
            postBidManager.setActive(active)
        } else {
            AppLogger.log("PostBid:  %s ", "setActive, Interstitial had been loaded.")
        }
    }

    override fun setLoadingInProgress(z: Boolean) {
        // Routes the flag to whichever ad show() would use.
        if (postBidCached)
            pendingAd?.setLoadingInProgress(z)
        else postBidManager.setLoadingInProgress(z)
    }

    private fun requestPostBid(state: String) {
        // Destroys any earlier post-bid ad first, so at most one pending post-bid ad is held at a
        // time.
        resetCurrentAd()
        // Falls back to 0.05 for the minimum and 1.1 for the factor when the config is absent or
        // returns null.
        var defaultMinPostBidPriceFloor = fAdsParams.getPostBidConfig()?.getDefaultPostBidMinPriceFloor() ?: 0.05
        val cmpRevenueFromMAX = FAdsRevenueAdjuster.adjustRevenue(postBidManager.getCmpMaxRevenue())
        val priceFloorFromConfig = fAdsParams.getPostBidConfig()?.getPriceFloor() ?: 1.1
        AppLogger.log("PostBid:  %s %s ", "defaultPostBidMinPriceFloor: ", defaultMinPostBidPriceFloor)
        AppLogger.log("PostBid:  %s %s ", "cmpMaxAdRevenue: ", cmpRevenueFromMAX)
        AppLogger.log("PostBid:  %s %s ", "priceFloorFromConfig:", priceFloorFromConfig)

        // The floor is the larger of the minimum and the scaled MAX revenue. With the defaults, an
        // adjusted MAX revenue of 0.02 gives 0.022, so the floor stays 0.05. An adjusted revenue
        // of 0.2 gives 0.22, which becomes the floor.
        defaultMinPostBidPriceFloor =
            max(defaultMinPostBidPriceFloor, cmpRevenueFromMAX * priceFloorFromConfig)
        // The request event goes out before loading starts, on the QA timeout path too.
        sendPostBidRequestEvent(state)
        val newAd = PostBidInterstitial(PostBidAdapterFactory(), AdapterProvider())
        AppLogger.log(
            "PostBid:  %s %s ",
            "request:, max(defaultPostBidMinPriceFloor,cmpRevenueFromMAX * priceFloorFromConfig), priceFloor: ",
            defaultMinPostBidPriceFloor
        )
        // The QA timeout option skips loading and runs the timeout handling at once. pendingAd is
        // still null at that moment, so no latency is added to that event.
        if (isQaRequestTimeoutEnabled()) {
            AppLogger.log("PostBid:  %s ", "isQaOptionIsTestRequestTimeoutEnabled true")
            handleRequestTimeout()
        } else
            newAd.load(
                activity,
                fAdsParams.getPostBidConfig()?.getPostBidAdUnits(),
                defaultMinPostBidPriceFloor,
                object : PostBidAdListener<PostBidAdObject> {
                    override fun onFailToLoad(adObject: PostBidAdObject, errorMessage: String) {
                        AppLogger.log(
                            "PostBid:  %s %s %s %s %s %s ",
                            "onFailToLoad: ",
                            adObject.getNetworkName(),
                            "/",
                            adObject.getAdUnitId(),
                            "/",
                            errorMessage
                        )
                        handlePostBidFailed(errorMessage)
                    }

                    override fun onLoaded(adObject: PostBidAdObject) {
                        AppLogger.log(
                            "PostBid:  %s %s %s %s %s %s ",
                            "onLoaded: ",
                            adObject.getNetworkName(),
                            "/",
                            adObject.getAdUnitId(),
                            "/ getPriceCPM:",
                            adObject.getPriceCpm()
                        )
                        // Stored so getRevenue and handleFailToShow can read this ad after the
                        // callback returns.
                        loadedAd = adObject
                        handleAdCached(adObject)
                        // When the QA expired option is on, expiry is simulated one second after
                        // the load.
                        if (isNativeAdEnabled()) {
                            runExpiryCheck()
                        }
                    }

                    override fun onAdShowFailed(adObject: PostBidAdObject, errorMessage: String) {
                        AppLogger.log(
                            "PostBid:  %s %s %s %s", "onAdShowFailed: ",
                            adObject.getNetworkName(), "/", adObject.getAdUnitId()
                        )
                        // Show failures reported by the post-bid network are handled as
                        // fail-to-play, not fail-to-show.
                        handleFailToPlay(adObject, errorMessage)
                    }

                    override fun onAdClosed(adObject: PostBidAdObject) {
                        AppLogger.log(
                            "PostBid:  %s %s %s %s ", "onAdClosed: ",
                            adObject.getNetworkName(), "/", adObject.getAdUnitId()
                        )
                        handleAdClosed(adObject)
                    }

                    override fun onAdClicked(adObject: PostBidAdObject) {
                        AppLogger.log(
                            "PostBid:  %s %s %s %s ", "onAdClicked: ",
                            adObject.getNetworkName(), "/", adObject.getAdUnitId()
                        )
                        handleAdClicked(adObject)
                    }

                    override fun onAdImpression(adObject: PostBidAdObject) {
                        AppLogger.log(
                            "PostBid:  %s %s %s %s", "onAdImpression: ", adObject.getNetworkName(), "/",
                            adObject.getAdUnitId()
                        )
                        handleAdImpressed(adObject)
                    }

                    override fun onAdExpired(adObject: PostBidAdObject) {
                        AppLogger.log(
                            "PostBid:  %s %s %s %s", "onAdExpired: ",
                            adObject.getNetworkName(), "/", adObject.getAdUnitId()
                        )
                        handleExpiry()
                    }

                    override fun onTimeOutToLoad() {
                        AppLogger.log("PostBid:  %s ", "onTimeOutToLoad")
                        handleRequestTimeout()
                    }
                })
        // Assigned after loading starts, and also on the QA timeout path, where newAd was never
        // loaded.
        pendingAd = newAd
    }

    private fun sendPostBidRequestEvent(state: String) {
        val convert = FAdsEventParams
        // Filled from the core's MAX ad details and MAX revenue; the last three arguments are
        // passed as null.
        val adNetworkParams: HashMap<String, String> = convert.buildRevenueParams(
            FAdsActivityUtils.resolveName(postBidManager.getActivity(), false),
            postBidManager.getAdId(),
            postBidManager.getAdType(),
            postBidManager.getPlacementId(),
            FAdsUtils.formatRevenue(null, postBidManager.getCmpMaxRevenue(), null, null),
            null,
            null,
            null
        )
        // The reason for the request, such as "BM_closed" or "MAX_cached", is sent under "type".
        adNetworkParams["type"] = FAdsStrings.nullToEmpty(state)
        convert.putNetworkAdUnit(
            adNetworkParams,
            postBidManager.getAdId(),
            postBidManager.getNetworkName()
        )

        FAdsUtils.trimMapValues(adNetworkParams)
        val events = postBidManager.getMaxEventsParams()
        copyWaterfallStates(adNetworkParams, events)
        adEventListener?.FAdsEvent(
            "ad_interstitial_postbid_request",
            adNetworkParams,
            FAdsEventPriority.DEFAULT.getPriority()
        )
    }

    private fun getDefaultAdFactory(): PostBidInterstitial {
        return lazyAdFactory.value
    }

    /**
     * Built only on first use; the QA fail-to-play branch of show is its one caller.
     */
    private val lazyAdFactory = lazy { PostBidInterstitial(PostBidAdapterFactory(), AdapterProvider()) }

    private fun isNativeAdEnabled(): Boolean {
        // When this QA option is on, onLoaded schedules runExpiryCheck. A missing config counts as
        // off, like the other QA checks below.
        return fAdsParams.getPostBidConfig()?.isQaOptionIsTestExpiredEnabled() ?: run {
            false
        }
    }

    private fun isQaFailToPlayEnabled(): Boolean {
        return fAdsParams.getPostBidConfig()?.isQaOptionIsTestFailToPlayEnabled() ?: run {
            false
        }
    }

    private fun isQaFailToShowEnabled(): Boolean {
        return fAdsParams.getPostBidConfig()?.isQaOptionIsTestFailToShowEnabled() ?: run {
            false
        }
    }

    private fun isQaRequestTimeoutEnabled(): Boolean {
        return fAdsParams.getPostBidConfig()?.isQaOptionIsTestRequestTimeoutEnabled() ?: run {
            false
        }
    }

    /**
     * Each MAX event from the core starts a post-bid request, tagged with the state string given
     * here.
     */
    private val eventCallback = object : FAdsMaxEventsCallback {
        override fun onAdRequest(eventParams: HashMap<String, String>) {
            // A MAX ad request first cancels the running fail-to-show timer.
            cancelTimer()
            requestPostBid("MAX_failtoplay")
        }

        override fun onAdShow(eventParams: HashMap<String, String>) {
            requestPostBid("MAX_failed")
        }

        override fun onAdError(eventParams: HashMap<String, String>) {
            requestPostBid("MAX_cached")
        }
    }
    /**
     * Handed to the core so it can cancel the interstitial fail-to-show timer.
     */
    private val showFailTrigger: () -> Unit = {
        cancelTimer()
    }

    /**
     * Declared after eventCallback and showFailTrigger because Kotlin runs property initializers
     * and init blocks in text order. The init block must also follow this line, or it would see an
     * unbuilt core.
     */
    private val postBidManager = InterstitialAdCore(
        activity,
        fAdsParams,
        adEventListener,
        fadsUserReportingCommon,
        fAdsRevenueResolverUseCase,
        fAdsCustomAdImpressionUseCase,
        featureFlagProvider,
        fAdsSegmentationWfUseCase,
        fAdsSegmentationWfUseCaseByAdUnit,
        fAdsBackgroundTimeTrackingUseCase,
        fAdsPrepareParamsForEventUseCase,
        fAdsInterstitialReportingThresholdUseCase
    )

    init {
        // Wired once during construction. setListener later updates only the event listener, never
        // adListener.
        postBidManager.setEventCallback(eventCallback)
        postBidManager.setShowFailTrigger(showFailTrigger)
        postBidManager.setAdListener(adListener)
    }

    private fun handleExpiry() {
        // Clearing the flag first makes show() fall back to the MAX ad while a replacement is
        // requested.
        postBidCached = false
        if (postBidManager.isAdCached()) {
            requestPostBid("BM_expired")
        } else {
            clearPostBidState()
        }
    }

    private fun handleRequestTimeout() {
        val events = postBidManager.getMaxEventsParams()
        // events is both source and target of addLatencyParams, so its waterfall_latency is read
        // and then overwritten in place.
        events["postbid_state"] = "BM_timeout"
        addLatencyParams(events, events)
        val adNetworkParams = postBidManager.getMaxEventsParams()
        copyWaterfallStates(events, adNetworkParams)
        FAdsUtils.trimMapValues(events)
        // With a MAX ad cached, the timeout is reported as a cached event and the MAX ad stays
        // showable. Without one, it is a full failure: a segmentation failure is recorded, the
        // core's post-bid state is cleared and onFinishCallback ends the flow.
        if (postBidManager.isAdCached()) {
            postBidCached = false
            adEventListener?.FAdsEvent(
                "ad_interstitial_cached",
                events,
                FAdsEventPriority.DEFAULT.getPriority()
            )
        } else {
            postBidCached = false
            fAdsSegmentationWfUseCase.recordFailure(FAdsAdType.INTERSTITIAL)
            adEventListener?.FAdsEvent(
                "ad_interstitial_failed",
                events,
                FAdsEventPriority.DEFAULT.getPriority()
            )
            clearPostBidState()
            onFinishCallback?.invoke()
        }
    }

    private fun clearPostBidState() {
        postBidManager.setPostBidState(null)
    }

    private fun handleFailToShow() {
        // The error code and message come from FAdsShowError for the interstitial type. The
        // message is passed through getMaxAllowedStringForFirebase before sending.
        val error = FAdsShowError("interstitial")
        val adNetworkParams: HashMap<String, String> =
            FAdsEventParams.buildCreativeErrorParams(
                loadedAd?.getNetworkName(), loadedAd?.getAdUnitId(), null,
                error.code.toString(),
                FAdsUtils.getMaxAllowedStringForFirebase(error.message)
            )
        val events = postBidManager.getMaxEventsParams()
        copyWaterfallStates(adNetworkParams, events)
        FAdsUtils.trimMapValues(adNetworkParams)
        adEventListener?.FAdsEvent(
            "ad_interstitial_failtoshow",
            adNetworkParams,
            FAdsEventPriority.DEFAULT.getPriority()
        )
        // As with close, expiry and fail-to-play, a new post-bid ad is requested only while a MAX
        // ad is still cached.
        if (postBidManager.isAdCached()) {
            requestPostBid("BM_failtoshow")
        } else {
            clearPostBidState()
        }
    }

    private fun resetCurrentAd() {
        loadedAd = null
        // The old ad is destroyed before its reference is dropped.
        pendingAd?.destroy()
        pendingAd = null
    }

    private fun runExpiryCheck() {
        AppLogger.log(
            "PostBid:  %s",
            "isQaOptionIsTestExpiredEnabled true"
        )
        // Runs handleExpiry after 1000 ms through the dispatcher, not on the load callback itself.
        tasksManager.runDelayed({
            handleExpiry()
        }, 1000L)
    }

    private fun onPendingAdReady() {
        val nextAd = pendingAd
        if (nextAd?.isReady() == true) {
            // The show event is reported, and the AB feature marked engaged, before nextAd.show()
            // is called.
            handleAdShown(
                nextAd
            )
            adEventListener?.FAdsABTestFeatureEngaged("FAdsAB-PostBidding", true)
            nextAd.show()
        } else if (nextAd != null) {
            // A present but not-ready ad is marked not loading, and the MAX ad is shown in its
            // place if cached.
            nextAd.setLoadingInProgress(false)

            finishPostBidIfReady()
        } else
            finishPostBidIfReady()
    }

    private fun canLoad(): Boolean {
        // All three must hold: no ready post-bid ad, nothing loading on either side, and the core
        // allowing a request.
        return pendingAd?.isReady() != true && !isLoading() && postBidManager.canRequestAd()
    }

    private fun hasUnshownAd(): Boolean {
        // True only for a present ad that is neither failed nor ready. Returns false when
        // pendingAd is null, since null == false is false.
        return pendingAd?.isFailed() == false && pendingAd?.isReady() == false
    }

    // Adds the post-bid line item latency on top of the MAX waterfall latency.
    private fun addLatencyParams(
        adNetworkParams: MutableMap<String, String>,
        postBidMaxParams: HashMap<String, String>
    ) {
        // Adds nothing without a pending ad or a waterfall_latency entry. Example:
        // waterfall_latency "1200" and ad latency 300 give lineitem_latency "300" and
        // waterfall_latency "1500".
        val pendingAd = pendingAd ?: return
        // toLong on a non-numeric value throws NumberFormatException.
        val waterfallLatency = postBidMaxParams["waterfall_latency"]?.toLong()
        val nullableLatency = waterfallLatency?.let {
            it + pendingAd.getLatency()
        }
        val latency = nullableLatency ?: return
        adNetworkParams["lineitem_latency"] = pendingAd.getLatency().toString()
        adNetworkParams["waterfall_latency"] = latency.toString()
    }

    override fun setParams(fAdsParams: FAdsParams) {
        // Only the core receives the new params; the post-bid config is still read from the
        // fAdsParams given to the constructor.
        postBidManager.setAdParams(fAdsParams)
    }

    override fun setListener(adEventListener: FAdsApplovinMaxListener?) {
        // Both copies are updated, so post-bid and MAX events reach the same listener.
        this.adEventListener = adEventListener
        postBidManager.setAdEventListener(adEventListener)
    }

    override fun setNetworkName(networkName: String?) {
        postBidManager.setNetworkName(networkName)
    }

    override fun setPlacement(placement: String?) {
        postBidManager.setPlacement(placement)
    }

    fun setOnFinishCallback(trigger: () -> Unit) {
        this.onFinishCallback = trigger
    }

    override fun destroy() {
        // Nulling the listener makes later post-bid callbacks send no events through this class.
        adEventListener = null
        postBidManager.destroy()
        resetCurrentAd()
    }

    private fun handleAdClosed(adObject: PostBidAdObject) {
        // The "BM_" prefix marks the post-bid network in every event built from a post-bid ad
        // here.
        val bmAdNetworkName = "BM_" + adObject.getNetworkName()
        postBidManager.setLoadingInProgress(false)
        // The close event is sent, and a new post-bid ad requested, only while a MAX ad is still
        // cached. Otherwise only the core's post-bid state is cleared.
        if (postBidManager.isAdCached()) {
            val adNetworkParams: HashMap<String, String> = FAdsEventParams.buildCloseParams(
                FAdsActivityUtils.resolveName(postBidManager.getActivity(), false),
                bmAdNetworkName,
                postBidManager.getAdUnit()
            )
            val postBidMaxParams = postBidManager.getMaxEventsParams()
            copyWaterfallStates(adNetworkParams, postBidMaxParams)
            FAdsUtils.trimMapValues(adNetworkParams)
            adEventListener?.FAdsEvent(
                "ad_interstitial_close",
                adNetworkParams,
                FAdsEventPriority.IMPORTANT.getPriority()
            )
            requestPostBid("BM_closed")
        } else {
            clearPostBidState()
        }
    }

    private fun handleAdClicked(adObject: PostBidAdObject) {
        val convert = FAdsEventParams
        val adRevenue = adObject.getPriceCpm()?.let { PriceConverter.cpmToRevenue(it) }
        val adNetworkParams: HashMap<String, String> = convert.buildRevenueParams(
            FAdsActivityUtils.resolveName(postBidManager.getActivity(), false),
            "BM_" + adObject.getNetworkName(), adObject.getAdUnitId(), null, FAdsPriceFormatter.format(adRevenue),
            postBidManager.getCreativeId(), postBidManager.getCreativeName(),
            postBidManager.getAdUnit()
        )
        val postBidMaxParams = postBidManager.getMaxEventsParams()
        copyWaterfallStates(adNetworkParams, postBidMaxParams)
        FAdsUtils.trimMapValues(adNetworkParams)
        // The click is sent twice: through EventReportingUseCase.trackClick and directly via
        // FAdsEvent, with the same name and params. It is then logged to the background-time
        // tracker.
        EventReportingUseCase.trackClick(
            adEventListener,
            featureFlagProvider,
            "ad_interstitial_click",
            adNetworkParams,
            FAdsEventPriority.IMPORTANT.getPriority()
        )
        adEventListener?.FAdsEvent(
            "ad_interstitial_click",
            adNetworkParams,
            FAdsEventPriority.IMPORTANT.getPriority()
        )
        fAdsBackgroundTimeTrackingUseCase.logEvent(
            "ad_interstitial_click",
            adNetworkParams
        )
    }

    override fun startFailToShowTimer(type: String, functionCallback: FunctionCallback) {
        fadsFailToShowUseCase.startTimer(type, functionCallback)
    }


    private fun copyWaterfallStates(
        adNetworkParams: MutableMap<String, String>,
        postBidMaxParams: HashMap<String, String>
    ) {
        // Copies only the "waterfallsStates" key. When the source lacks it, the target is left
        // untouched.
        val waterfallState =
            postBidMaxParams["waterfallsStates"]
        if (waterfallState != null) {
            adNetworkParams["waterfallsStates"] = waterfallState

        }
    }

    private fun handleFailToPlay(adObject: PostBidAdObject, error: String) {
        // Cancels the fail-to-show timer and clears the cached flag before reporting, so show()
        // falls back to the MAX ad.
        cancelTimer()
        postBidCached = false
        val adNetworkParams = FAdsEventParams.buildErrorParams(
            FAdsActivityUtils.resolveName(postBidManager.getActivity(), false),
            adObject.getAdUnitId(), postBidManager.getAdUnit(), null,
            FAdsUtils.getMaxAllowedStringForFirebase(error)
        )
        FAdsUtils.trimMapValues(adNetworkParams)
        val map = postBidManager.getMaxEventsParams()
        copyWaterfallStates(adNetworkParams, map)
        adEventListener?.FAdsEvent(
            "ad_interstitial_failtoplay",
            adNetworkParams,
            FAdsEventPriority.DEFAULT.getPriority()
        )
        if (postBidManager.isAdCached())
            requestPostBid("BM_failtoplay")
        else clearPostBidState()
    }

    private fun cancelTimer() {
        cancelFailToShowTimer()
    }

    private fun handlePostBidFailed(error: String) {
        // With a MAX ad cached, the failure is reported as a cached event with state BM_failed and
        // the MAX ad remains showable. Otherwise a failed event is sent, the core is marked failed
        // and onFinishCallback runs.
        if (postBidManager.isAdCached()) {
            val events = postBidManager.getMaxEventsParams()
            events["postbid_state"] = "BM_failed"
            events["postbid_error"] = FAdsUtils.getMaxAllowedStringForFirebase(error)
            addLatencyParams(events, events)
            postBidCached = false
            FAdsUtils.trimMapValues(events)
            adEventListener?.FAdsEvent(
                "ad_interstitial_cached",
                events,
                FAdsEventPriority.DEFAULT.getPriority()
            )
        } else {
            postBidCached = false
            val map: HashMap<String, String> = FAdsEventParams.buildAdErrorParams(
                FAdsActivityUtils.resolveName(postBidManager.getActivity(), false),
                postBidManager.getAdUnit(), null,
                FAdsUtils.getMaxAllowedStringForFirebase(error)
            )
            map["postbid_state"] = "BM_failed"
            map["postbid_error"] = FAdsUtils.getMaxAllowedStringForFirebase(error)
            val waterfallEvents = postBidManager.getMaxEventsParams()
            copyWaterfallStates(map, waterfallEvents)
            val adNetworkParams = postBidManager.getMaxEventsParams()
            // Latency is read from a fresh core params map and written into map, which already
            // holds the error fields.
            addLatencyParams(map, adNetworkParams)
            FAdsUtils.trimMapValues(map)
            adEventListener?.FAdsEvent(
                "ad_interstitial_failed",
                map,
                FAdsEventPriority.DEFAULT.getPriority()
            )
            postBidManager.markFailed()
            onFinishCallback?.invoke()
        }
    }

    private fun handleAdImpressed(adObject: PostBidAdObject) {
        // An impression means the ad displayed, so the fail-to-show timer is cancelled first.
        cancelTimer()
        val bmAdNetworkName = "BM_" + adObject.getNetworkName()
        val adRevenue = FAdsPriceFormatter.format(adObject.getPriceCpm()?.let { PriceConverter.cpmToRevenue(it) })
        val adNetworkParams = FAdsEventParams.buildRevenueParams(
            FAdsActivityUtils.resolveName(postBidManager.getActivity(), false),
            bmAdNetworkName, adObject.getAdUnitId(), null, adRevenue,
            postBidManager.getCreativeId(), postBidManager.getCreativeName(),
            postBidManager.getAdUnit()
        )
        // Revenue goes to user reporting with the BM_ network name and the core's ad unit and
        // format.
        fadsUserReportingCommon.reportRevenue(
            adRevenue,
            FAdsReportingParams.buildReportingParams(bmAdNetworkName, postBidManager.getAdUnit(), postBidManager.getFormat(), adRevenue, null)
        )
        copyWaterfallStates(adNetworkParams, postBidManager.getMaxEventsParams())
        // Counts an interstitial impression for segmentation, mirroring recordFailure on timeout.
        fAdsSegmentationWfUseCase.recordImpression(FAdsAdType.INTERSTITIAL)
        postBidManager.logEvent(adNetworkParams)
        FAdsUtils.trimMapValues(adNetworkParams)
        EventReportingUseCase.trackImpression(
            adEventListener,
            featureFlagProvider,
            "ad_interstitial_impression",
            adNetworkParams,
            FAdsEventPriority.IMPORTANT.getPriority()
        )
        adEventListener?.FAdsEvent(
            "ad_interstitial_impression",
            adNetworkParams,
            FAdsEventPriority.IMPORTANT.getPriority()
        )
    }

    private fun handleAdShown(adObject: PostBidAdObject) {
        val revenueFormatted = FAdsPriceFormatter.format(adObject.getPriceCpm()?.let { PriceConverter.cpmToRevenue(it) })
        val adNetworkParams = FAdsEventParams.buildRevenueParams(
            FAdsActivityUtils.resolveName(postBidManager.getActivity(), false),
            "BM_" + adObject.getNetworkName(), adObject.getAdUnitId(), null, revenueFormatted,
            postBidManager.getCreativeId(), postBidManager.getCreativeName(),
            postBidManager.getAdUnit()
        )
        copyWaterfallStates(adNetworkParams, postBidManager.getMaxEventsParams())
        FAdsUtils.trimMapValues(adNetworkParams)
        postBidManager.logEvent(adNetworkParams)
        // The threshold use case records the formatted revenue of this show.
        fAdsInterstitialReportingThresholdUseCase.recordShow(revenueFormatted)
        adEventListener?.FAdsEvent(
            "ad_interstitial_show",
            adNetworkParams,
            FAdsEventPriority.IMPORTANT.getPriority()
        )
    }

    private fun handleAdCached(adObject: PostBidAdObject) {
        val convert = FAdsEventParams
        val adRevenue = adObject.getPriceCpm()?.let { PriceConverter.cpmToRevenue(it) }
        val adNetworkParams: HashMap<String, String> = convert.buildRevenueParams(
            FAdsActivityUtils.resolveName(postBidManager.getActivity(), false),
            "BM_" + adObject.getNetworkName(), adObject.getAdUnitId(), null, FAdsPriceFormatter.format(adRevenue), null, null,
            postBidManager.getAdUnit()
        )
        // The core receives the post-bid revenue as its price, or 0.0 when the ad has no CPM.
        postBidManager.setPrice(adObject.getPriceCpm()?.let { PriceConverter.cpmToRevenue(it) } ?: 0.0)
        // From here on, show, getRevenue, setLoadingInProgress and onShowFailed act on the
        // post-bid ad.
        postBidCached = true
        adNetworkParams["postbid_state"] = "BM_cached"
        val map = postBidManager.getMaxEventsParams()
        // Latency is added before the waterfall states; both are taken from the core's event
        // params.
        addLatencyParams(adNetworkParams, map)
        copyWaterfallStates(adNetworkParams, postBidManager.getMaxEventsParams())
        FAdsUtils.trimMapValues(adNetworkParams)
        postBidManager.logEvent(adNetworkParams)
        adEventListener?.FAdsEvent(
            "ad_interstitial_cached",
            adNetworkParams,
            FAdsEventPriority.DEFAULT.getPriority()
        )
    }
}
