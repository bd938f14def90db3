/*
 * Combines a MAX interstitial, held by an InterstitialAdController, with a BidMachine post-bid
 * interstitial. A post-bid request starts when the wrapper's extra listener reports a MAX ad
 * displayed, failed or closed. Another starts after each post-bid close, expiry, fail-to-show or
 * fail-to-play while MAX still has an ad ready. Each request sets its price floor from the MAX
 * revenue. A successful post-bid load sets postBidActive, which sends show, getRevenue,
 * setShowCalled and onShowFailed to the post-bid ad instead of MAX. Expiry, timeouts and failures
 * clear that flag so calls fall back to MAX, which is reloaded when it has nothing ready; timeouts
 * and load failures then also run the setTrigger callback.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import core.HarbrHelper
import features.RemoteConfig
import loadfailure.ExpirationHandler
import logging.AppLogger
import performance.PreBidTimePerformance
import ads.bidmachine.AdListener2
import ads.bidmachine.AdObject
import ads.bidmachine.BidMachineAdapter
import ads.bidmachine.BidMachineInterstitial
import postbid.InterstitialAdObject
import ads.bidmachine.MainThreadTimers
import reporting.AnalyticsTracker
import reporting.EventNames
import reporting.EventSender
import reporting.ResponseInfoHelper
import ads.reporting.RevenueListener
import segmentation.FloorHelper
import userreporting.ImpressionListener
import java.util.UUID
import kotlin.math.max

/**
 * Implements FAdsInterstitial by delegating to maxWrapper, which init builds from most constructor
 * arguments; activity, listener, featureFlagProvider, tasksManager and fAdsParams are also kept
 * here for post-bid requests, QA checks and event sending.
 */
class FAdsPostBidInterstitial (private val activity: Activity,
                val fAdsParams: FAdsParams,
                private var listener: FAdsApplovinMaxListener?,
                eventSink: FAdsEventSink?,
                private val fadsUserReportingCommon: ImpressionListener,
                fAdsRevenueResolverUseCase: FAdsRevenueResolverUseCase,
                fAdsCustomAdImpressionUseCase: AnalyticsTracker,
                private val fadsFailToShowUseCase: FailToShowTimer,
                private val featureFlagProvider: RemoteConfig,
                private val tasksManager: TaskScheduler,
                fAdsSegmentationWfUseCaseByAdUnit: FloorHelper,
                private val fAdsBackgroundTimeTrackingUseCase: EventSender,
                private val fAdsPrepareParamsForEventUseCase: ResponseInfoHelper,
                private val fAdsInterstitialReportingThresholdUseCase: RevenueListener,
                fAdsAppSolmevelWrapper: HarbrHelper,
                fAdsAdLoadFailureInfo: ExpirationHandler) : FAdsInterstitial {
    /**
     * Built only on first use and read only by the QA fail-to-play path, as the ad object passed
     * to reportFailToPlay; real rounds create a fresh BidMachineInterstitial in requestPostBid.
     */
    private val lazyPostBidRequest: Lazy<BidMachineInterstitial> = lazy {
        BidMachineInterstitial(MainThreadTimers(), PreBidTimePerformance(), featureFlagProvider, fAdsParams)
    }
    /**
     * Given to maxWrapper as displayCallback in init, so the MAX side can trigger pause() on this
     * object.
     */
    private val onTimeoutCallback: () -> Unit = { pause() }
    /**
     * Ad from the last successful post-bid load; set in onLoaded, cleared by releasePostBidAd, and
     * read for revenue and fail-to-show details.
     */
    private var postBidAd: AdObject? = null
    /**
     * Current post-bid request; assigned at the end of every requestPostBid, even on the QA
     * timeout path that never loads it, and destroyed before the next one.
     */
    private var postBidRequest: InterstitialAdObject? = null
    /**
     * Run after a post-bid timeout or load failure when MAX has no ad ready either.
     */
    private var onFinishedCallback: (() -> Unit)? = null
    private val eventListener: FAdsMaxEventListener
    private val maxWrapper: InterstitialAdController
    /**
     * True from a post-bid load until expiry, timeout, load failure or fail-to-play clears it;
     * while true, show, getRevenue, setShowCalled and onShowFailed act on the post-bid ad.
     */
    private var postBidActive: Boolean = false


    override fun getActivity(): Activity? {
        return maxWrapper.activity // Возвращаем текущий Activity
    }

    override fun enableClosedStateProtection() {
        AppLogger.log("PostBid:  %s ", "error in enableProtectionInCaseClosedStateNotReceived")
    }

    override fun getLastEventTime(): Long {
        return maxWrapper.lastEventTime
    }

    init {
        // Assigned before maxWrapper is created because the wrapper gets it right away through
        // setExtraListener. Each MAX event starts a new post-bid round tagged with a MAX_ reason,
        // and a failed MAX ad is paused first.
        eventListener = object : FAdsMaxEventListener {
            override fun onAdDisplayed(eventParams: HashMap<String, String>) {
                requestPostBid("MAX_cached")
            }

            override fun onAdFailed(eventParams: HashMap<String, String>) {
                pause()
                requestPostBid("MAX_failtoplay")
            }

            override fun onAdClosed(eventParams: HashMap<String, String>) {
                requestPostBid("MAX_failed")
            }
        }

        maxWrapper = InterstitialAdController(activity, fAdsParams, listener, fadsUserReportingCommon, fAdsRevenueResolverUseCase, fAdsCustomAdImpressionUseCase, featureFlagProvider, fAdsSegmentationWfUseCaseByAdUnit, fAdsBackgroundTimeTrackingUseCase, fAdsPrepareParamsForEventUseCase, fAdsInterstitialReportingThresholdUseCase, fAdsAppSolmevelWrapper, fAdsAdLoadFailureInfo)
        maxWrapper.setExtraListener(eventListener)
        maxWrapper.displayCallback = onTimeoutCallback
        maxWrapper.eventSink = eventSink
    }

    override fun setTag(tag: String?) {
        maxWrapper.tag = tag
    }

    override fun getNetworkName(): String? {
        return maxWrapper.placement
    }

    /**
     * With a post-bid ad cached, QA options may intercept before the post-bid result is used;
     * otherwise MAX shows only if it is ready, and nothing happens when it is not.
     */
    override fun show() {
        if (postBidActive) {
            handleQaOptions()
        } else {
            finishPostBid()
        }
    }

    /**
     * While post-bid is active, revenue is the post-bid price converted by BidMachineAdapter, or
     * -1.0 when the ad or its price is missing; otherwise it is MAX's revenue.
     */
    override fun getRevenue(): Double {
        return if (postBidActive) {
            postBidAd?.price?.let { BidMachineAdapter.convertPriceUnits(it) } ?: -1.0
        } else {
            maxWrapper.revenue
        }
    }

    override fun getCreativeId(): String {
        return maxWrapper.adUnit
    }

    /**
     * Checked case by case: with MAX ready the result is true unless the post-bid request has
     * expired; with MAX not ready only a loaded post-bid request gives true. For example, MAX
     * ready plus a request not yet loaded gives true through isPostBidPending.
     */
    override fun isReady(): Boolean {
        if (maxWrapper.isReadyToShow && postBidRequest?.isExpired == true) {
            return false
        }
        return if (maxWrapper.isReadyToShow && postBidRequest?.isLoaded == true) {
            true
        } else if (maxWrapper.isReadyToShow && isPostBidPending) {
            true
        } else if (maxWrapper.isReadyToShow && postBidRequest == null) {
            true
        } else {
            !maxWrapper.isReadyToShow && postBidRequest?.isLoaded == true
        }
    }

    override fun onShowFailed() {
        if (postBidActive) {
            reportFailToShow()
        } else {
            maxWrapper.onShowFailed(null)
        }
    }

    /**
     * Counts as called when either MAX was shown or the post-bid request reports itself available.
     */
    override fun isShowCalled(): Boolean {
        return maxWrapper.isShowCalled || postBidRequest?.isAvailable == true
    }

    /**
     * The listener is cleared first, so events this class sends after destroy reach no listener;
     * then both the MAX ad and the post-bid ad are released.
     */
    override fun destroy() {
        listener = null
        maxWrapper.destroy()
        releasePostBidAd()
    }

    override fun cancelFailToShowTimer() {
        // Cancels the timer kept under the interstitial key.
        fadsFailToShowUseCase.cancelTimer("interstitial")
    }

    /**
     * MAX is activated only while isPostBidBlocked holds; otherwise the call is only logged.
     */
    override fun setActive(isMuted: Boolean) {
        if (isPostBidBlocked) {
            maxWrapper.setActive(isMuted)
        } else {
            AppLogger.log("PostBid:  %s ", "setActive, Interstitial had been loaded.")
        }

    }

    /**
     * While post-bid is active the flag becomes the post-bid request's completed state; otherwise
     * it goes to MAX.
     */
    override fun setShowCalled(showCalled: Boolean) {
        if (postBidActive) {
            postBidRequest?.setCompleted(showCalled)
        } else {
            maxWrapper.setShowCalled(showCalled)
        }
    }

    override fun setPlacement(placement: String?) {
        maxWrapper.placement = placement
    }

    override fun setParams(fAdsParams: FAdsParams) {
        maxWrapper.fadsParams = fAdsParams
    }

    /**
     * Set in both places because this class sends post-bid events itself while the wrapper sends
     * MAX events.
     */
    override fun setListener(listener: FAdsApplovinMaxListener?) {
        this.listener = listener
        maxWrapper.listener = listener
    }

    /**
     * The callback is only stored here; onTimeout and reportFailed run it when MAX has nothing
     * ready.
     */
    fun setTrigger(trigger: () -> Unit) {
        onFinishedCallback = trigger
    }

    /**
     * QA flags from fAdsParams.loadListener are checked in order. Fail-to-show pauses and destroys
     * this object, and fail-to-play reports a fake play failure with the lazily built request.
     * Only when neither flag is set is the real post-bid result used.
     */
    private fun handleQaOptions() {
        if (isQaFailToShowEnabled) {
            AppLogger.log("PostBid:  %s", "isQaOptionIsTestFailToShowEnabled true")
            pause()
            destroy()
        } else if (isQaPlayEnabled) {
            AppLogger.log("PostBid:  %s", "isQaOptionIsTestFailToPlayEnabled true")
            reportFailToPlay(defaultPostBidRequest, "Custom developer error in case isQaOptionIsTestFailToPlayEnabled")
        } else {
            handlePostBidResult()
        }
    }

    override fun startFailToShowTimer(type: String, params: String?, functionCallback: Action) {
        fadsFailToShowUseCase.startTimer(type, params, functionCallback)
    }

    /**
     * Sends the fail-to-show event with the cached post-bid ad's id and error, plus the code and
     * truncated message of an AdNotShownError. It then starts a new post-bid round while MAX is
     * ready, or reloads MAX.
     */
    private fun reportFailToShow() {
        val error = AdNotShownError("interstitial")
        val currentPostBid = postBidAd
        val params = FAdsEventParamsBuilder.buildCreativeErrorParams(currentPostBid?.adId,
            currentPostBid?.errorMessage,
            null, error.code.toString(),
            FAdsEventUtils.getMaxAllowedStringForFirebase(error.message))
        val maxParams = maxWrapper.maxEventsParams
        addWaterfallStates(params, maxParams)
        FAdsEventUtils.putMediation(params)
        listener?.FAdsEvent("ad_interstitial_failtoshow", params, FAdsEventPriority.DEFAULT.level)
        if (maxWrapper.isReadyToShow) {
            requestPostBid("BM_failtoshow")
        } else {
            resetMaxState()
        }
    }

    /**
     * A loaded request is reported as shown, marks the post-bid A/B test as engaged and is
     * interrupted. An unloaded request is marked not completed; that case and a missing request
     * both fall back to MAX.
     */
    private fun handlePostBidResult() {
        val request = postBidRequest
        if (request != null) {
            if (request.isLoaded) {
                reportShow(request)
                listener?.FAdsABTestFeatureEngaged("FAdsAB-PostBidding", true)
                request.interrupt()
            } else {
                request.setCompleted(false)
                finishPostBid()
            }
        } else {
            finishPostBid()
        }
    }

    private fun finishPostBid() {
        if (maxWrapper.isReadyToShow) {
            maxWrapper.show()
        }
    }

    /**
     * True when no post-bid ad is loaded, isLoading() is false and the MAX ad is hidden; only
     * setActive reads it.
     */
    private val isPostBidBlocked: Boolean
        get() = (postBidRequest == null || postBidRequest?.isLoaded == false) && !isLoading() && maxWrapper.isAdHidden()

    /**
     * True for a request that exists, has not expired and has not loaded yet.
     */
    private val isPostBidPending: Boolean
        get() = postBidRequest != null && postBidRequest?.isExpired == false && postBidRequest?.isLoaded == false

    /**
     * Drops the cached ad together with the request, so getRevenue and reportFailToShow find no
     * stale price or id.
     */
    private fun releasePostBidAd() {
        postBidAd = null
        postBidRequest?.destroy()
        postBidRequest = null
    }

    /**
     * QA only: one second after a post-bid load, runs onExpired on the UI thread to act out an
     * expiry.
     */
    private fun scheduleExpiry() {
        AppLogger.log("PostBid:  %s", "isQaOptionIsTestExpiredEnabled true")
        tasksManager.runOnUiThreadDelayed(
            { onExpired() }, 1000L
        )
    }

    private val defaultPostBidRequest: BidMachineInterstitial
        get() = lazyPostBidRequest.value
    /**
     * This and each QA flag below are false when fAdsParams has no loadListener.
     */
    private val isQaNativeEnabled: Boolean
        get() {
            val qaParams = fAdsParams.loadListener
            return qaParams != null && qaParams.isTestExpired()
        }
    private val isQaPlayEnabled: Boolean
        get() {
            val config = fAdsParams.loadListener
            return config != null && config.isTestFailToPlay()
        }
    private val isQaFailToShowEnabled: Boolean
        get() {
            val config = fAdsParams.loadListener
            return config != null && config.isTestFailToShow()
        }
    private val isQaRequestTimeoutEnabled: Boolean
        get() {
            val config = fAdsParams.loadListener
            return config != null && config.isTestRequestTimeout()
        }

    /**
     * Post-bid mode ends; a new round starts if MAX can still show, otherwise MAX is reloaded.
     * Unlike timeout and load failure, no event is sent and the finish callback is not run.
     */
    private fun onExpired() {
        postBidActive = false
        if (maxWrapper.isReadyToShow) {
            requestPostBid("BM_expired")
        } else {
            resetMaxState()
        }
    }

    /**
     * Reuses MAX's event parameters tagged BM_timeout, and clears postBidActive either way. With
     * MAX ready the event is a cached one. Otherwise the failed event is sent, MAX is reloaded and
     * the finish callback runs. On the QA path postBidRequest is still null here, so no latency is
     * added.
     */
    private fun onTimeout() {
        val baseParams = maxWrapper.maxEventsParams
        baseParams["postbid_state"] = "BM_timeout"
        addLatencyParams(baseParams, baseParams)
        val maxParams = maxWrapper.maxEventsParams
        addWaterfallStates(baseParams, maxParams)
        FAdsEventUtils.putMediation(baseParams)
        if (maxWrapper.isReadyToShow) {
            postBidActive = false
            listener?.FAdsEvent("ad_interstitial_cached", baseParams, FAdsEventPriority.DEFAULT.level)
        } else {
            postBidActive = false
            listener?.FAdsEvent("ad_interstitial_failed", baseParams, FAdsEventPriority.DEFAULT.level)
            resetMaxState()
            onFinishedCallback?.invoke()
        }
    }

    /**
     * Reloads MAX through loadAd with a null argument whenever a post-bid outcome leaves MAX with
     * nothing to show.
     */
    private fun resetMaxState() {
        maxWrapper.loadAd(null)
    }

    /**
     * Adds the request's timestamp to waterfall_latency from baseParams2 and writes both values
     * into baseParams. Example: "1200" and a timestamp of 300 give lineitem_latency "300" and
     * waterfall_latency "1500". Nothing changes without a request or the key, and a non-numeric
     * value makes toLong throw NumberFormatException. Callers may pass the same map twice, which
     * updates it in place.
     */
    private fun addLatencyParams(baseParams: HashMap<String, String>, baseParams2: HashMap<String, String>) {
        val request = postBidRequest
        if (request != null) {
            val latency = baseParams2["waterfall_latency"]?.toLong()?.plus(request.getTimestamp())
            if (latency != null) {
                baseParams["lineitem_latency"] = request.getTimestamp().toString()
                baseParams["waterfall_latency"] = latency.toString()
            }
        }
    }

    /**
     * Copies waterfallsStates only when the parent map has it; otherwise baseParams is left as it
     * is.
     */
    private fun addWaterfallStates(
        baseParams: HashMap<String, String>, parentParams: HashMap<String, String>
    ) {
        parentParams["waterfallsStates"]?.let { baseParams["waterfallsStates"] = it }
    }

    /**
     * Click revenue is the converted post-bid price, and the ad id gets a BM_ prefix that tells
     * post-bid ads apart from MAX ads in events. Background time tracking starts with the params,
     * and then a fresh UUID and the user id (empty when null) are added. The params then go out as
     * an immediate event and as an Adjust event.
     */
    private fun reportAdClick(data: AdObject) {
        val price = data.price
        val revenue = price?.let { BidMachineAdapter.convertPriceUnits(it) }
        val params = FAdsEventParamsBuilder.buildRevenueParams(FAdsConnectionInfo.getConnectionType(maxWrapper.activity, false),
            "BM_" + data.adId,
            data.errorMessage,
            null, revenue.toPlainString(), maxWrapper.placement, maxWrapper.tag, maxWrapper.adUnit)
        val parentParams = maxWrapper.maxEventsParams
        addWaterfallStates(params, parentParams)
        FAdsEventUtils.putMediation(params)
        fAdsBackgroundTimeTrackingUseCase.start("ad_interstitial_click", params)
        params["EVENT_ID"] = UUID.randomUUID().toString()
        params["USER_ID"] = fAdsParams.userId ?: ""
        listener?.FAdsEventImmediately("ad_interstitial_click", params, FAdsEventPriority.IMPORTANT.level)
        listener?.FAdsEventImmediatelyAdjust(
            EventNames.getAdjustToken("ad_interstitial_click"),
            params, FAdsEventPriority.IMPORTANT.level)
    }

    /**
     * Pauses, leaves post-bid mode and reports the reason cut to the allowed Firebase length. It
     * then requests a new post-bid ad while MAX is ready, or reloads MAX.
     */
    private fun reportFailToPlay(information: AdObject, reason: String) {
        pause()
        postBidActive = false
        val params = FAdsEventParamsBuilder.buildErrorParams(FAdsConnectionInfo.getConnectionType(maxWrapper.activity, false),
            information.errorMessage, maxWrapper.adUnit, null, FAdsEventUtils.getMaxAllowedStringForFirebase(reason))
        FAdsEventUtils.putMediation(params)
        val parentParams = maxWrapper.maxEventsParams
        addWaterfallStates(params, parentParams)
        listener?.FAdsEvent("ad_interstitial_failtoplay", params, FAdsEventPriority.DEFAULT.level)
        if (maxWrapper.isReadyToShow) {
            requestPostBid("BM_failtoplay")
        } else {
            resetMaxState()
        }
    }

    /**
     * With MAX ready the failure goes out as a cached event, because MAX's ad stays available.
     * Otherwise a failed event is sent, MAX is reset and retried, and the finish callback runs.
     * postBidActive is cleared in both branches.
     */
    private fun reportFailed(error: String) {
        if (maxWrapper.isReadyToShow) {
            // continue with Max
            val baseParams = maxWrapper.maxEventsParams
            baseParams["postbid_state"] = "BM_failed"
            baseParams["postbid_error"] = FAdsEventUtils.getMaxAllowedStringForFirebase(error)
            addLatencyParams(baseParams, baseParams)
            postBidActive = false
            FAdsEventUtils.putMediation(baseParams)
            listener?.FAdsEvent("ad_interstitial_cached", baseParams, FAdsEventPriority.DEFAULT.level)
        } else {
            postBidActive = false
            val params = FAdsEventParamsBuilder.buildFailParams(FAdsConnectionInfo.getConnectionType(maxWrapper.activity, false),
                maxWrapper.adUnit, null, FAdsEventUtils.getMaxAllowedStringForFirebase(error))
            params["postbid_state"] = "BM_failed"
            params["postbid_error"] = FAdsEventUtils.getMaxAllowedStringForFirebase(error)
            val maxParams = maxWrapper.maxEventsParams
            addWaterfallStates(params, maxParams)
            val baseParams = maxWrapper.maxEventsParams
            addLatencyParams(params, baseParams)
            FAdsEventUtils.putMediation(params)
            listener?.FAdsEvent("ad_interstitial_failed", params, FAdsEventPriority.DEFAULT.level)
            maxWrapper.resetAndRetryLoad()
            onFinishedCallback?.invoke()
        }
    }

    /**
     * Describes the MAX ad whose revenue sets the new request's floor; type holds the trigger
     * reason, such as MAX_cached or BM_closed.
     */
    private fun reportPostBidRequest(type: String) {
        val params = FAdsEventParamsBuilder.buildRevenueParams(
            FAdsConnectionInfo.getConnectionType(maxWrapper.activity, false),
            maxWrapper.networkName,
            maxWrapper.creativeId,
            maxWrapper.adReviewCreativeId, FAdsEventUtils.sendImpressionData(null, maxWrapper.revenue, null, null),
            null, null, null)
        params["type"] = FAdsStringUtils.orEmpty(type)
        FAdsEventParamsBuilder.putNetworkAdUnit(params, maxWrapper.networkName, maxWrapper.networkPlacement)
        FAdsEventUtils.putMediation(params)
        val maxParams = maxWrapper.maxEventsParams
        addWaterfallStates(params, maxParams)
        listener?.FAdsEvent("ad_interstitial_postbid_request", params, FAdsEventPriority.DEFAULT.level)
    }

    /**
     * Pauses, then reports the converted post-bid price as revenue to user reporting, to Adjust
     * and to the regular impression event, with MAX floor values added through addFloorFrom.
     */
    private fun reportImpression(data: AdObject) {
        pause()
        val adId = "BM_" + data.adId
        val price = data.price
        val revenue = price?.let { BidMachineAdapter.convertPriceUnits(it) }.toPlainString()
        val params = FAdsEventParamsBuilder.buildRevenueParams(FAdsConnectionInfo.getConnectionType(maxWrapper.activity, false), adId, data.errorMessage, null, revenue, maxWrapper.placement, maxWrapper.tag, maxWrapper.adUnit)
        fadsUserReportingCommon.onRevenue(revenue, FAdsImpressionParams.buildImpressionParams(adId, maxWrapper.adUnit, maxWrapper.adFormat, revenue, null))
        val parentParams = maxWrapper.maxEventsParams
        addWaterfallStates(params, parentParams)
        maxWrapper.addFloorFrom(params)
        FAdsEventUtils.putMediation(params)
        EventNames.sendEventImmediatelyAdjust(listener, featureFlagProvider, "ad_interstitial_impression", params, FAdsEventPriority.DEBUG.level)
        listener?.FAdsEvent("ad_interstitial_impression", params, FAdsEventPriority.DEBUG.level)
    }

    /**
     * Reports the post-bid show with its converted price, which also goes to the interstitial
     * revenue threshold listener.
     */
    private fun reportShow(data: AdObject) {
        val price = data.price
        val revenue = price?.let { BidMachineAdapter.convertPriceUnits(it) }.toPlainString()

        val params = FAdsEventParamsBuilder.buildRevenueParams(
            FAdsConnectionInfo.getConnectionType(maxWrapper.activity, false),
            "BM_" + data.adId, data.errorMessage, null,
            revenue, maxWrapper.placement, maxWrapper.tag, maxWrapper.adUnit
        )
        val maxParams = maxWrapper.maxEventsParams
        addWaterfallStates(params, maxParams)
        FAdsEventUtils.putMediation(params)
        maxWrapper.addFloorFrom(params)
        fAdsInterstitialReportingThresholdUseCase.onRevenue(revenue)
        listener?.FAdsEvent("ad_interstitial_show", params, FAdsEventPriority.DEFAULT.level)

    }

    /**
     * Reports a successful post-bid load as a BM_cached event carrying the converted price,
     * latency, waterfall states and MAX floor values.
     */
    private fun reportCached(data: AdObject) {
        val connectionType = FAdsConnectionInfo.getConnectionType(maxWrapper.activity, false)
        val adId = "BM_" + data.adId
        val errorMessage = data.errorMessage
        val price = data.price
        val revenue = price?.let { BidMachineAdapter.convertPriceUnits(it) }
        val params = FAdsEventParamsBuilder.buildRevenueParams(
            connectionType, adId, errorMessage,
            null, revenue.toPlainString(), null, null, maxWrapper.adUnit
        )
        // MAX gets the post-bid price as a revenue floor, or 0.0 when the ad has no price.
        maxWrapper.applyRevenueFloor(data.price?.let { BidMachineAdapter.convertPriceUnits(it) } ?: 0.0)
        // The only place post-bid mode is switched on; from here show() serves the post-bid ad.
        postBidActive = true
        params["postbid_state"] = "BM_cached"
        val baseParams = maxWrapper.maxEventsParams
        addLatencyParams(params, baseParams)
        val maxParams = maxWrapper.maxEventsParams
        addWaterfallStates(params, maxParams)
        FAdsEventUtils.putMediation(params)
        maxWrapper.addFloorFrom(params)
        listener?.FAdsEvent("ad_interstitial_cached", params, FAdsEventPriority.DEFAULT.level)
    }

    /**
     * MAX's show flag is cleared. While MAX is ready the close is reported and another post-bid
     * round starts; otherwise no close event is sent and MAX is reloaded.
     */
    private fun reportAdClosed(data: AdObject) {
        val adId = "BM_" + data.adId
        maxWrapper.setShowCalled(false)
        if (maxWrapper.isReadyToShow) {
            val params = FAdsEventParamsBuilder.buildConnectionParams(
                FAdsConnectionInfo.getConnectionType(maxWrapper.activity, false),
                adId, maxWrapper.adUnit
            )
            val maxParams = maxWrapper.maxEventsParams
            addWaterfallStates(params, maxParams)
            FAdsEventUtils.putMediation(params)
            listener?.FAdsEvent("ad_interstitial_close", params, FAdsEventPriority.IMPORTANT.level)
            requestPostBid("BM_closed")
        } else {
            resetMaxState()
        }
    }

    /**
     * Each round first releases the old post-bid ad. The floor is the larger of the configured
     * minimum (0.05 when unset) and the MAX revenue from cmpRevenue times the configured factor
     * (1.1 when unset). Example: a cmpRevenue of 0.2 gives max(0.05, 0.22) = 0.22, while 0.01
     * gives max(0.05, 0.011) = 0.05.
     */
    private fun requestPostBid(type: String) {
        releasePostBidAd()
        val defaultPostBidMinPriceFloor = fAdsParams.loadListener?.getPostBidBidderInterstitialPriceFloorMin() ?: 0.05
        val cmpMaxAdRevenue: Double = FAdsRevenueUtils.cmpRevenue(maxWrapper.revenue)
        val priceFloorFromConfig: Double = fAdsParams.loadListener?.getPostBidBidderInterstitialPriceFloor() ?: 1.1
        AppLogger.log("PostBid:  %s %s ", "defaultPostBidMinPriceFloor: ", defaultPostBidMinPriceFloor)
        AppLogger.log("PostBid:  %s %s ", "cmpMaxAdRevenue: ", cmpMaxAdRevenue)
        AppLogger.log("PostBid:  %s %s ", "priceFloorFromConfig:", priceFloorFromConfig)
        val minPriceFloor = max(defaultPostBidMinPriceFloor, cmpMaxAdRevenue * priceFloorFromConfig)
        reportPostBidRequest(type)
        val request = BidMachineInterstitial(MainThreadTimers(), PreBidTimePerformance(), featureFlagProvider, fAdsParams)
        AppLogger.log("PostBid:  %s %s ", "request:, max(defaultPostBidMinPriceFloor,cmpRevenueFromMAX * priceFloorFromConfig), priceFloor: ", minPriceFloor)
        // A QA timeout skips loading and runs onTimeout before the new request is stored.
        if (isQaRequestTimeoutEnabled) {
            AppLogger.log("PostBid:  %s ", "isQaOptionIsTestRequestTimeoutEnabled true")
            onTimeout()
        } else {
            // Each load callback leads straight to one of the report methods above, or to
            // onExpired or onTimeout.
            request.load(activity, fAdsParams.loadListener?.getPlacementId(), minPriceFloor, object : AdListener2<AdObject> {
                override fun onAdClosed(adObject: AdObject) {
                    AppLogger.log("PostBid:  %s %s %s %s ", "onAdClosed: ", adObject.adId, "/", adObject.errorMessage)
                    reportAdClosed(adObject)
                }

                override fun onAdClicked(adObject: AdObject) {
                    AppLogger.log("PostBid:  %s %s %s %s ", "onAdClicked: ", adObject.adId, "/", adObject.errorMessage)
                    reportAdClick(adObject)
                }

                override fun onAdImpression(adObject: AdObject) {
                    AppLogger.log("PostBid:  %s %s %s %s", "onAdImpression: ", adObject.adId, "/", adObject.errorMessage)
                    reportImpression(adObject)
                }

                override fun onFailToLoad(adObject: AdObject, errorMessage: String) {
                    AppLogger.log("PostBid:  %s %s %s %s %s %s ", "onFailToLoad: ", adObject.adId, "/", adObject.errorMessage, "/", errorMessage)
                    reportFailed(errorMessage)
                }

                override fun onExpired(adObject: AdObject) {
                    AppLogger.log("PostBid:  %s %s %s %s", "onAdExpired: ", adObject.adId, "/", adObject.errorMessage)
                    this@FAdsPostBidInterstitial.onExpired()
                }

                override fun onFailToShow(adObject: AdObject, errorMessage: String) {
                    AppLogger.log("PostBid:  %s %s %s %s", "onAdShowFailed: ", adObject.adId, "/", adObject.errorMessage)
                    reportFailToPlay(adObject, errorMessage)
                }

                override fun onTimeOutToLoad() {
                    AppLogger.log("PostBid:  %s ", "onTimeOutToLoad")
                    onTimeout()
                }

                override fun onLoaded(adObject: AdObject) {
                    AppLogger.log("PostBid:  %s %s %s %s %s %s ", "onLoaded: ", adObject.adId, "/", adObject.errorMessage, "/ getPriceCPM:", adObject.price)
                    // Stored before reportCached, so that getRevenue and reportFailToShow can read
                    // this ad.
                    postBidAd = adObject
                    reportCached(adObject)
                    if (isQaNativeEnabled) {
                        scheduleExpiry()
                    }
                }
            })
        }
        postBidRequest = request
    }
}
