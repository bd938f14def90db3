/*
 * Connects the mediation layer to the BidMachine SDK. fetchParams copies BidMachine seller and
 * test settings from the per-format bidder maps into privacySettings, initialize reads them to
 * start the SDK with a timed fallback, and each load method runs one BidMachine auction and
 * reports either the request or null. State lives in this singleton: one stored handler per
 * format, the feature gate saved by initialize, and a ready callback that fires once. fetchParams
 * has to run before initialize, and initialize before any load, because a load with no gate treats
 * every format as disabled.
 */
package com.lanbezo.admobmediation.networks.bidmachine

import android.content.Context
import com.lanbezo.admobmediation.FAdsHandler
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.trySafelyOrElse
import com.lanbezo.admobmediation.isNonBlank
import com.lanbezo.admobmediation.featureprovider.FeatureFlag
import com.lanbezo.admobmediation.featureprovider.FeatureGate
import io.bidmachine.BidMachine
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerSize
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal object BidMachineAds {

    /**
     * Listeners read these fields when the SDK answers, not when the request starts. A newer load
     * of the same format therefore redirects the answer of an older pending request, and a clear
     * call makes that answer go nowhere.
     */
    private var interstitialCallback: FAdsHandler<InterstitialRequest?>? = null
    private var rewardedCallback: FAdsHandler<RewardedRequest?>? = null
    private var bannerCallback: FAdsHandler<BannerRequest?>? = null

    private val delayedRunner = DelayedRunner()
    /**
     * Set by initialize and nulled in completeInit, so it fires at most once per initialize call.
     */
    private var readyCallback: (() -> Unit)? = null
    /**
     * Null until initialize runs; while null, the feature check in every load is not true and the
     * handler receives null.
     */
    private var provider: FeatureGate? = null

    fun clearInterstitialCallback() {
        interstitialCallback = null
    }

    fun clearRewardedCallback() {
        rewardedCallback = null
    }

    fun clearBannerCallback() {
        bannerCallback = null
    }

    /**
     * Each format's flag on privacySettings (loaded for banner, shown for interstitial,
     * rewardedEnabled for rewarded) is set to false when the map has no BidMachine key. The cast
     * fails when the entry is not a map, and the errorBlock then only logs, leaving the remaining
     * fields as they were.
     */
    fun fetchParams(fAdsParams: FAdsParams) {
        trySafelyOrElse(
            block = {
                val bidMachineDataInBanner = if (fAdsParams.bannerBidders.containsKey(BidMachineKeys.NETWORK_NAME)) {
                    (fAdsParams.bannerBidders[BidMachineKeys.NETWORK_NAME] as HashMap<String, String>?)?.also {
                        // Set true only for a non-null map; a BidMachine key that holds null
                        // leaves the flag unchanged.
                        fAdsParams.privacySettings.loaded = true
                    }
                } else {
                    fAdsParams.privacySettings.loaded = false
                    null
                }
                val bidMachineDataInInterstitial = if (
                    fAdsParams.interstitialBidders.containsKey(BidMachineKeys.NETWORK_NAME)
                ) {
                    (fAdsParams.interstitialBidders[BidMachineKeys.NETWORK_NAME] as HashMap<String, String>?)?.also {
                        fAdsParams.privacySettings.shown = true
                    }
                } else {
                    fAdsParams.privacySettings.shown = false
                    null
                }
                val bidMachineDataInRewarded = if (fAdsParams.rewardedBidders.containsKey(BidMachineKeys.NETWORK_NAME)) {
                    (fAdsParams.rewardedBidders[BidMachineKeys.NETWORK_NAME] as HashMap<String, String>?)?.also {
                        fAdsParams.privacySettings.rewardedEnabled = true
                    }
                } else {
                    fAdsParams.privacySettings.rewardedEnabled = false
                    null
                }
                // Rewarded settings take precedence over interstitial, interstitial over banner
                val bidMachineDataInMap = bidMachineDataInRewarded
                    ?: bidMachineDataInInterstitial
                    ?: bidMachineDataInBanner
                bidMachineDataInMap?.let { networkData ->
                    if (networkData.containsKey(BidMachineKeys.SELLER_ID_KEY)) {
                        // Example: with a rewarded map {sellerId: "A"} and a banner map {sellerId:
                        // "B", isTest: "1"}, only the rewarded map is read, so requestId becomes
                        // "A" and failed becomes false. A missing sellerId keeps the old
                        // requestId.
                        networkData[BidMachineKeys.SELLER_ID_KEY]?.let {
                            fAdsParams.privacySettings.requestId = it
                        }
                    }
                    if (networkData.containsKey(BidMachineKeys.IS_TEST_KEY)) {
                        networkData[BidMachineKeys.IS_TEST_KEY]?.let {
                            // "1" gives true and any other integer gives false. Non-numeric text
                            // throws, which ends fetchParams after requestId has already been
                            // updated.
                            fAdsParams.privacySettings.failed = Integer.parseInt(it) == 1
                        }
                    } else {
                        // This reset happens only when a BidMachine map was found; with no map,
                        // neither failed nor requestId changes.
                        fAdsParams.privacySettings.failed = false
                    }
                }
            },
            errorBlock = {
                FAdsUtils.log("BidMachine initBidMachineParams onError")
            }
        )
    }

    fun initialize(
        context: Context,
        fAdsParams: FAdsParams,
        provider: FeatureGate,
        readyCallback: (() -> Unit),
    ) {
        // Both values are stored before the guarded block, so every path, including errorBlock,
        // reaches completeInit with the callback already in place.
        this.readyCallback = readyCallback
        this.provider = provider
        trySafelyOrElse(
            block = {
                val sellerId = fAdsParams.privacySettings.requestId
                val isTestMode = fAdsParams.privacySettings.failed
                if (sellerId.isNonBlank()) {
                    BidMachine.setLoggingEnabled(fAdsParams.isLogEnabled)
                    BidMachine.setTestMode(isTestMode)
                    // Completes anyway if BidMachine does not report initialization in time
                    delayedRunner.schedule {
                        completeInit()
                    }
                    // This completion and the fallback scheduled above both call completeInit.
                    // Whichever comes first cancels the runner and consumes readyCallback, and the
                    // second finds it null. Scheduling first means an early completion still has
                    // the fallback task to cancel.
                    BidMachine.initialize(context, sellerId) {
                        completeInit()
                    }
                } else {
                    // A blank seller id skips the SDK start and reports ready at once.
                    completeInit()
                }
            },
            errorBlock = {
                completeInit()
            }
        )
    }

    /**
     * Each branch answers through the stored handler. The disabled and exception paths deliver
     * null right away; the enabled path answers later through the listener.
     */
    fun loadBannerAd(fAdsParams: FAdsParams, context: Context, bannerCallback: FAdsHandler<BannerRequest?>?) {
        try {
            this.bannerCallback = bannerCallback
            // A missing provider, because initialize has not run, counts the same as a disabled
            // flag.
            if (provider?.isFeatureEnabled(FeatureFlag.IS_BID_MACHINE_BANNER_ENABLE) == true) {
                // A tablet gets 728x90 and a phone gets 320x50.
                val sizeBanner = when (fAdsParams.isTablet) {
                    true -> BannerSize.Size_728x90
                    false -> BannerSize.Size_320x50
                }
                val request = BannerRequest.Builder()
                    .setSize(sizeBanner)
                    .setListener(object : BannerRequest.AdRequestListener {
                        override fun onRequestSuccess(request: BannerRequest, result: AuctionResult) {
                            FAdsUtils.log("[Bidding] Banner. BidMachineRequest success. Extras: $result")
                            BidMachineAds.bannerCallback?.invoke(request)
                        }

                        override fun onRequestFailed(request: BannerRequest, error: BMError) {
                            FAdsUtils.log("[Bidding] Banner. BidMachineRequest failure: ${error.message}")
                            BidMachineAds.bannerCallback?.invoke(null)
                        }

                        override fun onRequestExpired(request: BannerRequest) {
                            FAdsUtils.log("[Bidding] Banner. BidMachineRequest expired")
                            BidMachineAds.bannerCallback?.invoke(null)
                        }
                    }).build()
                // The result arrives later on the listener: success passes the request, and
                // failure or expiry passes null.
                request.request(context)
            } else {
                FAdsUtils.log("[Bidding] Banner. BidMachine is not enabled.")
                this.bannerCallback?.invoke(null)
            }
        } catch (error: NoClassDefFoundError) {
            FAdsUtils.log("[Bidding] Banner. Error BidMachine loadBannerAd: NoClassDefFoundError")
            this.bannerCallback?.invoke(null)
        } catch (error: Exception) {
            // Other exceptions answer null without logging; Errors other than NoClassDefFoundError
            // are not caught here.
            this.bannerCallback?.invoke(null)
        }
    }

    /**
     * Same flow as the banner path but with no size, and the handler is stored before the guarded
     * block.
     */
    fun loadInterstitialAd(context: Context, interstitialCallback: FAdsHandler<InterstitialRequest?>?) {
        this.interstitialCallback = interstitialCallback
        try {
            if (provider?.isFeatureEnabled(FeatureFlag.IS_BID_MACHINE_INTERSTITIAL_ENABLE) == true) {
                val request = InterstitialRequest.Builder()
                    .setListener(object : InterstitialRequest.AdRequestListener {
                        override fun onRequestSuccess(request: InterstitialRequest, result: AuctionResult) {
                            FAdsUtils.log("[Bidding] Interstitial. BidMachineRequest success. Extras: $result")
                            BidMachineAds.interstitialCallback?.invoke(request)
                        }

                        override fun onRequestFailed(request: InterstitialRequest, error: BMError) {
                            FAdsUtils.log("[Bidding] Interstitial. BidMachineRequest failure: ${error.message}")
                            BidMachineAds.interstitialCallback?.invoke(null)
                        }

                        override fun onRequestExpired(request: InterstitialRequest) {
                            FAdsUtils.log("[Bidding] Interstitial. BidMachineRequest expired")
                            BidMachineAds.interstitialCallback?.invoke(null)
                        }
                    }).build()
                request.request(context)
            } else {
                FAdsUtils.log("[Bidding] Interstitial. BidMachine is not enabled.")
                this.interstitialCallback?.invoke(null)
            }
        } catch (error: NoClassDefFoundError) {
            FAdsUtils.log("[Bidding] Interstitial. Error BidMachine loadInterAd: NoClassDefFoundError")
            this.interstitialCallback?.invoke(null)
        } catch (error: Exception) {
            this.interstitialCallback?.invoke(null)
        }
    }

    /**
     * Same flow as the interstitial path, gated by the rewarded flag.
     */
    fun loadRewardedAd(context: Context, rewardedCallback: FAdsHandler<RewardedRequest?>?) {
        this.rewardedCallback = rewardedCallback
        try {
            if (provider?.isFeatureEnabled(FeatureFlag.IS_BID_MACHINE_REWARDED_ENABLE) == true) {
                val request = RewardedRequest.Builder()
                    .setListener(object : RewardedRequest.AdRequestListener {
                        override fun onRequestSuccess(request: RewardedRequest, result: AuctionResult) {
                            FAdsUtils.log("[Bidding] Rewarded. BidMachineRequest success. Extras: $result")
                            BidMachineAds.rewardedCallback?.invoke(request)
                        }

                        override fun onRequestFailed(request: RewardedRequest, error: BMError) {
                            FAdsUtils.log("[Bidding] Rewarded. BidMachineRequest failure: ${error.message}")
                            BidMachineAds.rewardedCallback?.invoke(null)
                        }

                        override fun onRequestExpired(request: RewardedRequest) {
                            FAdsUtils.log("[Bidding] Rewarded. BidMachineRequest expired")
                            BidMachineAds.rewardedCallback?.invoke(null)
                        }
                    }).build()
                request.request(context)
            } else {
                FAdsUtils.log("[Bidding] Rewarded. BidMachine is not enabled.")
                this.rewardedCallback?.invoke(null)
            }
        } catch (error: NoClassDefFoundError) {
            FAdsUtils.log("[Bidding] Rewarded. Error BidMachine loadRewardedAd: NoClassDefFoundError")
            this.rewardedCallback?.invoke(null)
        } catch (error: Exception) {
            this.rewardedCallback?.invoke(null)
        }
    }

    /**
     * Cancelling removes any pending fallback. Because the callback is nulled after it runs,
     * repeated calls only cancel and never fire it twice.
     */
    private fun completeInit() {
        delayedRunner.cancel()
        readyCallback?.invoke()
        readyCallback = null
    }
}
