/*
 * Wraps the main `Interstitial` and runs a post-bid auction through a
 * `BidMachineInterstitialFAdsAdObject` whenever the main ad caches, fails to load or fails to
 * play. It runs it again when a post-bid ad closes, expires or fails to show while the main ad is
 * still loaded. The proxy listener set in `init` calls `startPostBidAuction`, whose load listener
 * sends every post-bid outcome to an `onPostBid*` handler. Each handler reports an event and then
 * starts another auction, keeps the main ad, or reloads it. The flag `isPotBidWin`, set only when
 * a post-bid ad caches, decides whether `showAd`, `onFailToShowInvoked` and `isShowCalled` go to
 * the post-bid object or to the main interstitial. Every auction first tears down the previous
 * post-bid state, so at most one requested post-bid object is held.
 */
package com.almedex.applovinmax

import android.app.Activity

import com.almedex.applovinmax.featureprovider.FeatureFlagProvider
import com.almedex.applovinmax.networks.PreBidTimePerformance
import com.almedex.applovinmax.networks.bidmachine.BidMachineInterstitialFAdsAdObject
import com.almedex.applovinmax.networks.bidmachine.BidMachineNetwork
import com.almedex.applovinmax.networks.bidmachine.BidMachineTimers
import com.almedex.applovinmax.networks.bidmachine.FAdsAdObject
import com.almedex.applovinmax.networks.bidmachine.FAdsAdObjectLoadListener
import com.almedex.applovinmax.networks.bidmachine.FAdsFullscreenFAdsAdObject
import com.almedex.applovinmax.usecases.FAdsCustomAdImpressionUseCase

import java.util.HashMap
import kotlin.math.max

class FAdsAdInterstitialPostBidAdapterImpl(
    val activity: Activity,
    val fAdsParams: FAdsParams,
    listener: FAdsApplovinMaxListener?,
    fadsUserReportingCommon: FadsUserReportingCommonAPI,
    fAdsRevenuePaidEventUseCase: FAdsRevenuePaidEventUseCase,
    fAdsCustomAdImpressionUseCase: FAdsCustomAdImpressionUseCase,
    private val fadsFailToShowUseCase: FadsFailToShowUseCase,
    featureFlagProvider: FeatureFlagProvider,
    private val tasksManager: FadsTaskExecutor
) : FAdsAdInterstitialAdapter {
    /**
     * Main ad, built in `init`; its `isLoaded` state decides after each post-bid outcome whether
     * to start a new auction or reload it.
     */
    private val interstitial: Interstitial
    /**
     * Never loaded; it only gives the QA fail-to-play path in `showPostBitAd` an object to report.
     */
    private val fakeFAdsAdObject by lazy { BidMachineInterstitialFAdsAdObject(BidMachineTimers(), PreBidTimePerformance()) }
    /**
     * The post-bid object from the latest auction. It is assigned only after `load` has been
     * started and is cleared by `destroyPostBidState`.
     */
    private var bidMachineInterstitialFAdsAdObject: FAdsFullscreenFAdsAdObject? = null
    /**
     * Stays null until `setListener`, so post-bid events fired before that call are dropped by the
     * safe calls. The constructor listener goes only to the main interstitial.
     */
    private var fAdsApplovinMaxListener: FAdsApplovinMaxListener? = null
    /**
     * True only after a post-bid ad has cached and until the next auction, close, expiry or
     * failure. It routes showing and fail-to-show handling to the post-bid object.
     */
    private var isPotBidWin = false
    /**
     * The object handed to `onLoaded`, kept for the fail-to-show event; `destroyPostBidState`
     * resets it.
     */
    private var posBidAdObject: FAdsAdObject? = null

    /**
     * Each `maxState` string passed here is sent as the "type" of the post-bid request event, so
     * analytics can tell which main-ad outcome triggered the auction.
     */
    private val createFAdsAdInterstitialProxyListener = object : FAdsAdInterstitialProxyListener {
        override fun onAdLoaded(fAdsAdInterstitialObject: FAdsAdInterstitialObject) {
            // A freshly cached main ad starts an auction right away, so a post-bid bid can beat it
            // before it is shown.
            startPostBidAuction("MAX_cached")
        }

        override fun onAdDisplayed(fAdsAdInterstitialObject: FAdsAdInterstitialObject) {
            TODO("Not yet implemented")
        }

        override fun onAdHidden(fAdsAdInterstitialObject: FAdsAdInterstitialObject) {
            TODO("Not yet implemented")
        }

        override fun onAdClicked(fAdsAdInterstitialObject: FAdsAdInterstitialObject) {
            TODO("Not yet implemented")
        }

        override fun onAdDisplayFailed(fAdsAdInterstitialObject: FAdsAdInterstitialObject) {
            // The fail-to-show timer is cancelled before the auction so it cannot also fire for
            // this failure.
            cancelTimerFailToShow()
            startPostBidAuction("MAX_failtoplay")
        }

        override fun onAdLoadFailed(fAdsAdInterstitialObject: FAdsAdInterstitialObject) {
            cancelTimerFailToShow()
            startPostBidAuction("MAX_failed")
        }
    }

    init {
        interstitial = Interstitial(
            activity,
            fAdsParams,
            listener,
            fadsUserReportingCommon,
            fAdsRevenuePaidEventUseCase,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider
        )
        interstitial.setFAdsAdInterstitialProxyListener(createFAdsAdInterstitialProxyListener)
    }

    /**
     * QA path that fakes expiry: after a delay argument of 1000 on the UI thread, it runs the same
     * handler a real `onAdExpired` would.
     */
    private fun fakeExpiredUseCase() {
        FAdsUtils.writeLogs("PostBid: isQaOptionIsTestExpiredEnabled true")
        tasksManager.runOnUiThread({
            onPostBidAdExpired()
        }, 1000)
    }

    /**
     * Each QA switch is off when `postBidConfig` is null, because the comparison to true fails on
     * null.
     */
    private fun isQaOptionIsTestFailToPlayEnabled() = fAdsParams.postBidConfig?.isTestFailToPlay == true
    private fun isQaOptionIsTestExpiredEnabled() = fAdsParams.postBidConfig?.isTestExpired == true
    private fun isQaOptionIsTestFailToShowEnabled() = fAdsParams.postBidConfig?.isTestFailToShow == true
    private fun isQaOptionIsTestRequestTimeoutEnabled() = fAdsParams.postBidConfig?.isTestRequestTimeout == true

    /**
     * Reports the cached post-bid ad with its revenue from `priceCPM`. Setting `isPotBidWin` here
     * is what makes the next `showAd` prefer the post-bid ad.
     */
    private fun onPostBidAdCached(fAdsAdObject: FAdsAdObject) {
        val paramsData = FAdsEventsParamsFactory.createPostBidMap(
            FAdsConnectivity.getConnectionName(interstitial.currentActivity, false),
            "BM_${fAdsAdObject.network}",
            fAdsAdObject.creativeId,
            null,
            toBigDecimalString(fAdsAdObject.priceCPM?.let { BidMachineNetwork.toRevenue(it) }),
            null,
            null,
            null
        ).also {
            isPotBidWin = true
            it["postbid_state"] = "BM_cached"
            // Latency base comes from the main ad's event params and is written into this new map.
            setUpLatency(it, interstitial.maxEventsParams)
        }
        fAdsApplovinMaxListener?.FAdsEvent(
            "ad_interstitial_cached",
            paramsData,
            EventLevel.DEFAULT.level()
        )
    }

    /**
     * Unlike the cached event, this event carries the ad unit but no placement or analytics tag.
     */
    private fun onPostBidAdClicked(fAdsAdObject: FAdsAdObject) {
        val paramsData = FAdsEventsParamsFactory.createPostBidMap(
            FAdsConnectivity.getConnectionName(interstitial.currentActivity, false),
            "BM_${fAdsAdObject.network}",
            fAdsAdObject.creativeId,
            null,
            toBigDecimalString(fAdsAdObject.priceCPM?.let { BidMachineNetwork.toRevenue(it) }),
            null,
            null,
            interstitial.adUnit
        )
        fAdsApplovinMaxListener?.FAdsEvent(
            "ad_interstitial_click",
            paramsData,
            EventLevel.IMPORTANT.level()
        )
    }

    /**
     * After a post-bid ad closes, a new auction starts only if the main ad is still loaded to
     * compete with; otherwise the main waterfall is reloaded.
     */
    private fun onPostBidAdClosed(fAdsAdObject: FAdsAdObject) {
        val network = "BM_${fAdsAdObject.network}"
        isPotBidWin = false
        destroyPostBidState()
        if (interstitial.isLoaded) {
            val paramsData = FAdsEventsParamsFactory.createClosedMap(
                FAdsConnectivity.getConnectionName(interstitial.currentActivity, false),
                network,
                interstitial.adUnit
            )
            fAdsApplovinMaxListener?.FAdsEvent(
                "ad_interstitial_close",
                paramsData,
                EventLevel.IMPORTANT.level()
            )
            startPostBidAuction("BM_closed")
        } else {
            restartMainWfInterstitial()
        }
    }

    /**
     * Sends no event. If the main ad is loaded, a fresh auction replaces the expired bid;
     * otherwise the main ad is reloaded.
     */
    private fun onPostBidAdExpired() {
        isPotBidWin = false
        if (interstitial.isLoaded) {
            destroyPostBidState()
            startPostBidAuction("BM_expired")
        } else {
            restartMainWfInterstitial()
        }
    }

    /**
     * Impression and show events carry placement, analytics tag and ad unit from the main
     * interstitial.
     */
    private fun onPostBidAdImpression(fAdsAdObject: FAdsAdObject) {
        val paramsData = FAdsEventsParamsFactory.createPostBidMap(
            FAdsConnectivity.getConnectionName(interstitial.currentActivity, false),
            "BM_${fAdsAdObject.network}",
            fAdsAdObject.creativeId,
            null,
            toBigDecimalString(fAdsAdObject.priceCPM?.let { BidMachineNetwork.toRevenue(it) }),
            interstitial.placement,
            interstitial.analyticsTag,
            interstitial.adUnit
        )
        fAdsApplovinMaxListener?.FAdsEvent(
            "ad_interstitial_impression",
            paramsData,
            EventLevel.IMPORTANT.level()
        )
    }

    /**
     * `apply` writes into the main interstitial's own `maxEventsParams` map, and
     * `setUpLatency(this, this)` reads and updates that same map. For example, `waterfall_latency`
     * "1200" with a line item latency of 300 becomes "1500".
     */
    private fun onPostBidAdRequestTimeout() {
        val paramsData = interstitial.maxEventsParams.apply {
            put("postbid_state", "BM_timeout")
            setUpLatency(this, this)
        }
        // With the main ad loaded, the timeout is reported as a cached event, so the main ad stays
        // the one to show.
        if (interstitial.isLoaded) {
            isPotBidWin = false
            destroyPostBidState()
            fAdsApplovinMaxListener?.FAdsEvent(
                "ad_interstitial_cached",
                paramsData,
                EventLevel.DEFAULT.level()
            )
        } else {
            isPotBidWin = false
            fAdsApplovinMaxListener?.FAdsEvent(
                "ad_interstitial_failed",
                paramsData,
                EventLevel.DEFAULT.level()
            )
            // No loaded main ad and no post-bid ad, so the main waterfall is requested again.
            restartMainWfInterstitial()
        }
    }

    private fun onPostBidAdShown(fAdsAdObject: FAdsAdObject) {
        val paramsData = FAdsEventsParamsFactory.createPostBidMap(
            FAdsConnectivity.getConnectionName(interstitial.currentActivity, false),
            "BM_${fAdsAdObject.network}",
            fAdsAdObject.creativeId,
            null,
            toBigDecimalString(fAdsAdObject.priceCPM?.let { BidMachineNetwork.toRevenue(it) }),
            interstitial.placement,
            interstitial.analyticsTag,
            interstitial.adUnit
        )
        fAdsApplovinMaxListener?.FAdsEvent(
            "ad_interstitial_show",
            paramsData,
            EventLevel.IMPORTANT.level()
        )
    }

    /**
     * If the main ad is loaded, the failure is reported as a cached event with `BM_failed` and the
     * main ad stays showable. Otherwise a failed event is sent and the main interstitial is put
     * into its failed state instead of being reloaded.
     */
    private fun onPostBidFailToLoad(fAdsAdObject: FAdsAdObject, error: String) {
        cancelTimerFailToShow()
        if (interstitial.isLoaded) {
            val paramsData = interstitial.maxEventsParams.apply {
                put("postbid_state", "BM_failed")
                put("postbid_error", FAdsUtils.getMaxErrorMessage(error))
                setUpLatency(this, this)
            }
            isPotBidWin = false
            destroyPostBidState()
            fAdsApplovinMaxListener?.FAdsEvent(
                "ad_interstitial_cached",
                paramsData,
                EventLevel.DEFAULT.level()
            )
        } else {
            isPotBidWin = false
            // Latency here is read from the main ad's params but written into this separate failed
            // map.
            val paramsData = FAdsEventsParamsFactory.createFailedMap(
                FAdsConnectivity.getConnectionName(interstitial.currentActivity, false),
                fAdsAdObject.creativeId,
                interstitial.adUnit,
                null,
                FAdsUtils.getMaxErrorMessage(error)
            ).apply {
                put("postbid_state", "BM_failed")
                put("postbid_error", FAdsUtils.getMaxErrorMessage(error))
                setUpLatency(this, interstitial.maxEventsParams)
            }
            fAdsApplovinMaxListener?.FAdsEvent(
                "ad_interstitial_failed",
                paramsData,
                EventLevel.DEFAULT.level()
            )
            // Post-bid state is torn down before the main ad's failed state is invoked.
            destroyPostBidState()
            interstitial.invokeInterstitialFailedState()
        }
    }

    /**
     * Reached from a real `onAdShowFailed` or from the QA fail-to-play path. It ends by
     * re-auctioning or reloading, as on close.
     */
    private fun onPostBidShowFailed(fAdsAdObject: FAdsAdObject, error: String) {
        cancelTimerFailToShow()
        isPotBidWin = false
        val paramsData = FAdsEventsParamsFactory.createFailedMap(
            FAdsConnectivity.getConnectionName(interstitial.currentActivity, false),
            fAdsAdObject.creativeId,
            interstitial.adUnit,
            null,
            FAdsUtils.getMaxErrorMessage(error)
        )
        fAdsApplovinMaxListener?.FAdsEvent(
            "ad_interstitial_failtoplay",
            paramsData,
            EventLevel.DEFAULT.level()
        )
        if (interstitial.isLoaded) {
            destroyPostBidState()
            startPostBidAuction("BM_failtoplay")
        } else {
            restartMainWfInterstitial()
        }
    }

    /**
     * Called when `isPotBidWin` is set but the post-bid object cannot show. It sends an
     * `ad_assert` event, and then `showAd` falls back to the main ad. Nothing is sent if no
     * post-bid object exists.
     */
    private fun postBidOnFailToShowInCaseUnstableConnection() {
        bidMachineInterstitialFAdsAdObject?.let { posBid ->
            val assert = HashMap<String, String>().apply {
                put("type", "postbid_state_failtoshow")
                put("connection", FAdsConnectivity.getConnectionName(interstitial.currentActivity, false))
                put("network", "BM_${posBid.network}")
                put("creative_id", posBid.creativeId.toEmptyStringIfNull())
                put("adUnit", interstitial.adUnit.toEmptyStringIfNull())
            }
            fAdsApplovinMaxListener?.FAdsEvent(
                "ad_assert",
                assert,
                EventLevel.DEFAULT.level()
            )
        }
    }

    /**
     * Drops the post-bid state first, so the reload starts with no post-bid object attached.
     */
    private fun restartMainWfInterstitial() {
        destroyPostBidState()
        interstitial.loadInterstitial()
    }

    /**
     * Uses `posBidAdObject` for network and creative id, so both are null if the state was already
     * destroyed.
     */
    private fun sendFailToShowEvent() {
        val error = FadsMaxError("interstitial")
        val paramsData = FAdsEventsParamsFactory.createFailToShowMap(
            posBidAdObject?.network,
            posBidAdObject?.creativeId,
            null,
            error.code.toString(),
            FAdsUtils.getMaxErrorMessage(error.message)
        )
        fAdsApplovinMaxListener?.FAdsEvent(
            "ad_interstitial_failtoshow",
            paramsData,
            EventLevel.DEFAULT.level()
        )
        // Same recovery as after a failed play: a new auction if the main ad is loaded, otherwise
        // a reload.
        if (interstitial.isLoaded) {
            destroyPostBidState()
            startPostBidAuction("BM_failtoshow")
        } else {
            restartMainWfInterstitial()
        }
    }

    /**
     * Describes the main ad that the auction must beat: its network, creative ids and revenue,
     * with the trigger state as "type".
     */
    private fun sendPostBidRequest(maxState: String) {
        val data = FAdsEventsParamsFactory.createPostBidMap(
            FAdsConnectivity.getConnectionName(interstitial.currentActivity, false),
            interstitial.adMaxNetwork,
            interstitial.creativeId,
            interstitial.adReviewCreativeId,
            FAdsUtils.sendImpressionData(
                null,
                interstitial.maxAdRevenue,
                null,
                null
            ),
            null,
            null,
            null
        ).apply {
            put("type", maxState.toEmptyStringIfNull())
        }
        fAdsApplovinMaxListener?.FAdsEvent(
            "ad_interstitial_postbid_request",
            data,
            EventLevel.DEFAULT.level()
        )

    }

    /**
     * Adds the post-bid line item latency to `maxParams["waterfall_latency"]` and writes both
     * values into `params`. It does nothing when no post-bid object exists or the key is absent. A
     * non-numeric value makes `toLong` throw `NumberFormatException`.
     */
    private fun setUpLatency(
        params: HashMap<String, String>,
        maxParams: HashMap<String, String>,
    ) {
        bidMachineInterstitialFAdsAdObject?.let {
            val wfLatencyWithPostBidLatency = maxParams["waterfall_latency"]
                ?.toLong()
                ?.plus(it.lineItemLatency)
            if (wfLatencyWithPostBidLatency != null) {
                params["waterfall_latency"] = wfLatencyWithPostBidLatency.toString()
                params["lineitem_latency"] = it.lineItemLatency.toString()
            }
        }
    }

    /**
     * The QA switches take priority in order: fail-to-show, then fail-to-play; only with both off
     * is the post-bid ad really shown.
     */
    private fun showPostBitAd() {
        when {
            isQaOptionIsTestFailToShowEnabled() -> {
                FAdsUtils.writeLogs("PostBid: isQaOptionIsTestFailToShowEnabled true")
                cancelTimerFailToShow()
                // Goes through `onFailToShowInvoked`, which sends the fail-to-show event while
                // `isPotBidWin` is set.
                onFailToShowInvoked()
            }
            isQaOptionIsTestFailToPlayEnabled() -> {
                FAdsUtils.writeLogs("PostBid: isQaOptionIsTestFailToPlayEnabled true")
                onPostBidShowFailed(
                    fakeFAdsAdObject,
                    "Custom developer error in case isQaOptionIsTestFailToPlayEnabled"
                )
            }
            else -> {
                fAdsApplovinMaxListener?.FAdsABTestFeatureEngaged("FAdsAB-PostBidding", true)
                bidMachineInterstitialFAdsAdObject?.show()
            }
        }
    }

    /**
     * Resets the win flag and destroys any earlier post-bid object, so callbacks from the old
     * object no longer drive state through the new one.
     */
    private fun startPostBidAuction(maxState: String) {
        isPotBidWin = false
        destroyPostBidState()
        // The minimum floor defaults to 0.05 and the factor to 1.1 when config is missing. For
        // example, a CPM of 2.0 gives max(0.05, 2.2) = 2.2, while a CPM of 0.02 gives 0.022, so
        // 0.05 is used.
        val defaultPostBidMinPriceFloor =
            fAdsParams.postBidConfig?.postBidBidderInterstitialPriceFloorMin ?: 0.05
        val cmpRevenueFromMAX = FadsApplovinNetwork.convertToCPM(interstitial.maxAdRevenue)
        val priceFloorFromConfig =
            fAdsParams.postBidConfig?.postBidBidderInterstitialPriceFloor ?: 1.1
        FAdsUtils.writeLogs("PostBid: defaultPostBidMinPriceFloor: $defaultPostBidMinPriceFloor")
        FAdsUtils.writeLogs("PostBid: cmpMaxAdRevenue: $cmpRevenueFromMAX")
        FAdsUtils.writeLogs("PostBid: priceFloorFromConfig: $priceFloorFromConfig")
        // The post-bid floor is the MAX revenue scaled by the config factor, but never below the configured minimum
        val priceFloor = max(
            defaultPostBidMinPriceFloor,
            cmpRevenueFromMAX * priceFloorFromConfig
        )
        sendPostBidRequest(maxState)
        val postBidAdObject =
            BidMachineInterstitialFAdsAdObject(BidMachineTimers(), PreBidTimePerformance())
        FAdsUtils.writeLogs("PostBid: request:, max(defaultPostBidMinPriceFloor,cmpRevenueFromMAX * priceFloorFromConfig), priceFloor: $priceFloor")
        // In the QA timeout path, `bidMachineInterstitialFAdsAdObject` is still null from the
        // reset above, so `setUpLatency` adds nothing.
        if (isQaOptionIsTestRequestTimeoutEnabled()) {
            FAdsUtils.writeLogs("PostBid: isQaOptionIsTestRequestTimeoutEnabled true")
            onPostBidAdRequestTimeout()
        } else {
            postBidAdObject.load(
                activity,
                fAdsParams.postBidConfig?.readPlacementId(), priceFloor,
                object : FAdsAdObjectLoadListener<FAdsAdObject> {
                    override fun onLoaded(fAdsAdObject: FAdsAdObject) {
                        FAdsUtils.writeLogs("PostBid: onLoaded: ${fAdsAdObject.network}/${fAdsAdObject.creativeId}/ getPriceCPM:${fAdsAdObject.priceCPM}")
                        // Stored before the cached event so a later fail-to-show report can name
                        // this ad.
                        posBidAdObject = fAdsAdObject
                        onPostBidAdCached(fAdsAdObject)
                        if (isQaOptionIsTestExpiredEnabled()) {
                            fakeExpiredUseCase()
                        }
                    }

                    override fun onFailToLoad(fAdsAdObject: FAdsAdObject, error: String) {
                        FAdsUtils.writeLogs("PostBid: onFailToLoad: ${fAdsAdObject.network}/${fAdsAdObject.creativeId}/$error")
                        onPostBidFailToLoad(fAdsAdObject, error)
                    }

                    override fun onAdShowFailed(fAdsAdObject: FAdsAdObject, error: String) {
                        FAdsUtils.writeLogs("PostBid: onAdShowFailed: ${fAdsAdObject.network}/${fAdsAdObject.creativeId}")
                        onPostBidShowFailed(fAdsAdObject, error)
                    }

                    override fun onAdImpression(fAdsAdObject: FAdsAdObject) {
                        FAdsUtils.writeLogs("PostBid: onAdImpression: ${fAdsAdObject.network}/${fAdsAdObject.creativeId}")
                        onPostBidAdImpression(fAdsAdObject)
                    }

                    override fun onAdClicked(fAdsAdObject: FAdsAdObject) {
                        FAdsUtils.writeLogs("PostBid: onAdClicked: ${fAdsAdObject.network}/${fAdsAdObject.creativeId}")
                        onPostBidAdClicked(fAdsAdObject)
                    }

                    override fun onAdExpired(fAdsAdObject: FAdsAdObject) {
                        FAdsUtils.writeLogs("PostBid: onAdExpired: ${fAdsAdObject.network}/${fAdsAdObject.creativeId}")
                        onPostBidAdExpired()
                    }

                    override fun onAdShown(fAdsAdObject: FAdsAdObject) {
                        FAdsUtils.writeLogs("PostBid: onAdShown: ${fAdsAdObject.network}/${fAdsAdObject.creativeId}")
                        onPostBidAdShown(fAdsAdObject)
                    }

                    override fun onAdClosed(fAdsAdObject: FAdsAdObject) {
                        FAdsUtils.writeLogs("PostBid: onAdClosed: ${fAdsAdObject.network}/${fAdsAdObject.creativeId}")
                        onPostBidAdClosed(fAdsAdObject)
                    }

                    override fun onRequestTimeout() {
                        FAdsUtils.writeLogs("PostBid: onTimeOutToLoad")
                        onPostBidAdRequestTimeout()
                    }

                })
        }
        // The new object is stored even in the QA timeout path, where it was never loaded.
        bidMachineInterstitialFAdsAdObject = postBidAdObject
    }

    override fun getCurrentActivity(): Activity = interstitial.currentActivity

    override fun getAdUnit(): String = interstitial.adUnit

    override fun getTimeStampInterstitial(): Long = interstitial.timeStampInterstitial

    /**
     * True when a post-bid object exists but is neither loading nor able to show, meaning its
     * auction ended without a usable ad.
     */
    private fun checkIsPostBidWithoutLoadedState(): Boolean {
        return bidMachineInterstitialFAdsAdObject?.let {
            !it.isLoading && !it.canShow()
        } ?: false
    }

    /**
     * While a post-bid request is loading, this reports not loaded even if the main ad is ready.
     * With the main ad loaded, it is true once the post-bid ad can show, its auction has ended
     * without an ad, or no auction exists. Without a loaded main ad, a showable post-bid ad alone
     * makes it true.
     */
    override fun isLoaded(): Boolean {
        return when {
            interstitial.isLoaded && bidMachineInterstitialFAdsAdObject?.isLoading == true -> false
            interstitial.isLoaded && bidMachineInterstitialFAdsAdObject?.canShow() == true -> true
            (interstitial.isLoaded && checkIsPostBidWithoutLoadedState()) ||
                    (interstitial.isLoaded && bidMachineInterstitialFAdsAdObject == null) -> true
            interstitial.isLoaded -> false
            bidMachineInterstitialFAdsAdObject?.canShow() == true -> true
            else -> false
        }
    }

    override fun setPlacement(placement: String?) = interstitial.setPlacement(placement)

    /**
     * Forwarded only while `isLoaded` is false, so activity changes never touch an ad that is
     * already ready to show.
     */
    override fun setActive(active: Boolean) {
        if (!isLoaded()) {
            interstitial.setActive(active)
        } else {
            FAdsUtils.writeLogs("PostBid: setActive, Interstitial had been loaded.")
        }
    }

    /**
     * The same listener gets post-bid events here and main-ad events inside the interstitial.
     */
    override fun setListener(listener: FAdsApplovinMaxListener?) {
        fAdsApplovinMaxListener = listener
        interstitial.setListener(listener)
    }

    override fun setAnalyticsTag(tag: String?) = interstitial.setAnalyticsTag(tag)

    override fun setFadsParamsUpdated(fAdsParams: FAdsParams) {
        interstitial.setFadsParamsUpdated(fAdsParams)
    }

    /**
     * The post-bid ad is shown only if it won and can still show. Otherwise the main ad is shown,
     * with an assert event when a won post-bid ad could not be shown.
     */
    override fun showAd() {
        if (isPotBidWin) {
            if (bidMachineInterstitialFAdsAdObject?.canShow() == true) {
                showPostBitAd()
            } else {
                postBidOnFailToShowInCaseUnstableConnection()
                interstitial.showAd()
            }
        } else {
            interstitial.showAd()
        }
    }

    override fun startTimerFailToShow(type: String, functionCallback: FunctionCallback) {
        fadsFailToShowUseCase.startTimerFailToShow(type, functionCallback)
    }

    override fun cancelTimerFailToShow() {
        // Always cancels the "interstitial" timer, whatever type string was passed to
        // `startTimerFailToShow`.
        fadsFailToShowUseCase.cancelTimer("interstitial")
    }

    override fun onFailToShowInvoked() {
        if (isPotBidWin) {
            sendFailToShowEvent()
        } else {
            interstitial.onFailToShowInvoked()
        }
    }

    /**
     * True if either the main ad or the post-bid object has been marked as show-called.
     */
    override fun isShowCalled() = interstitial.isShowCalled || bidMachineInterstitialFAdsAdObject?.isShowCalled() == true

    /**
     * The flag is set only on the side that `isPotBidWin` currently selects.
     */
    override fun isShowCalled(isShowCalled: Boolean) {
        if (isPotBidWin) {
            bidMachineInterstitialFAdsAdObject?.isShowCalled(isShowCalled)
        } else {
            interstitial.isShowCalled(isShowCalled)
        }
    }

    /**
     * The listener is cleared first, so events sent during teardown are dropped.
     */
    override fun destroy() {
        fAdsApplovinMaxListener = null
        interstitial.destroy()
        destroyPostBidState()
    }

    /**
     * `posBidAdObject` and `bidMachineInterstitialFAdsAdObject` are cleared together so no stale
     * reference outlives the destroyed post-bid object.
     */
    private fun destroyPostBidState() {
        posBidAdObject = null
        bidMachineInterstitialFAdsAdObject?.destroy()
        bidMachineInterstitialFAdsAdObject = null
    }
}
