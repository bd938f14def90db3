/*
 * Configures BidMachine from the "bidmachine" entries in the FAdsParams bidder maps. initializeSdk
 * rebuilds the PostBidConfig, then takes the seller id and test flag from the first map that has
 * an entry. It then either starts the SDK with a 5 second fallback or drops the config. Every
 * path, the error path included, ends in invokePreBidIsReady, which runs the stored callback once.
 */
package com.almedex.applovinmax.networks.bidmachine

import android.content.Context

import com.almedex.applovinmax.FAdsParams
import com.almedex.applovinmax.isNotBlankOrNotEmpty
import com.almedex.applovinmax.toPositiveDouble
import com.almedex.applovinmax.tryWithErrorCallback

import io.bidmachine.BidMachine
import io.bidmachine.PriceFloorParams

object BidMachineNetwork {

    /**
     * Callback given to initializeSdk; it is cleared after its first run, so later calls to
     * invokePreBidIsReady do nothing.
     */
    private var initializedCallback: (() -> Unit)? = null
    private val bidMachineTimers: BidMachineTimers = BidMachineTimers()

    /**
     * Wraps one price as the only floor in a new PriceFloorParams; the rewarded ad object uses it
     * to build its request.
     */
    fun Double.toPriceFloorParams(): PriceFloorParams {
        return PriceFloorParams().addPriceFloor(this)
    }

    /**
     * Divides by one thousand, so 2.5 becomes 0.0025.
     */
    fun Double.toRevenue(): Double {
        return this / 1_000.0
    }

    /**
     * Writes this ad type's post-bid settings and the test switches into config, then returns the
     * seller id with the isTest flag. An empty map or a null config returns ("", false) and leaves
     * config untouched. A blank sellerId returns the pair without writing anything.
     */
    private fun extractParams(props: Map<String, String>, config: PostBidConfig?, adViewType: Int): Pair<String, Boolean> {
        return if (props.isNullOrEmpty() || config == null) Pair("", false) else {
            // Only the value 1 counts as true and a missing key gives false; a non-numeric value
            // makes toInt throw.
            val isTest = props["isTest"]?.toInt() == 1
            val isTestExpired = props["isTestExpired"]?.toInt() == 1
            val isTestRequestTimeout = props["isTestRequestTimeout"]?.toInt() == 1
            val isTestFailToPlay = props["isTestFailToPlay"]?.toInt() == 1
            val isTestFailToShowAd = props["isTestFailToShow"]?.toInt() == 1
            val sellerId = props["sellerId"] ?: ""
            val placementId = props["placementId"] ?: ""
            // Falls back to 1.1 when the key is missing or toPositiveDouble gives null; the
            // minimum CPM below works the same way.
            val priceFloorMultiplier = props["priceFloorMultiplier"]?.toDouble()
                    ?.toPositiveDouble() ?: 1.1
            val priceFloorMinCPM = props["priceFloorMinCPM"]?.toDouble()
                    ?.toPositiveDouble() ?: 1.1
            if (sellerId.isNotBlankOrNotEmpty()) {
                // Each call sets all three enabled flags, true only for adViewType (0 banner, 1
                // interstitial, 2 rewarded), and writes the same floor values to all three.
                if (adViewType == 0) {
                    config.setUpPostBidBidderBannerEnabled(true)
                    config.setUpPostBidBidderBannerPriceFloor(priceFloorMultiplier)
                    config.setUpPostBidBidderBannerPriceFloorMin(priceFloorMinCPM)
                } else {
                    config.setUpPostBidBidderBannerEnabled(false)
                    config.setUpPostBidBidderBannerPriceFloor(priceFloorMultiplier)
                    config.setUpPostBidBidderBannerPriceFloorMin(priceFloorMinCPM)
                }
                if (adViewType == 1) {
                    config.setUpPostBidBidderInterstitialEnabled(true)
                    config.setUpPostBidBidderInterstitialPriceFloor(priceFloorMultiplier)
                    config.setUpPostBidBidderInterstitialPriceFloorMin(priceFloorMinCPM)
                } else {
                    config.setUpPostBidBidderInterstitialEnabled(false)
                    config.setUpPostBidBidderInterstitialPriceFloor(priceFloorMultiplier)
                    config.setUpPostBidBidderInterstitialPriceFloorMin(priceFloorMinCPM)
                }
                if (adViewType == 2) {
                    config.setUpPostBidBidderRewardedEnabled(true)
                    config.setUpPostBidBidderRewardedPriceFloor(priceFloorMultiplier)
                    config.setUpPostBidBidderRewardedPriceFloorMin(priceFloorMinCPM)
                } else {
                    config.setUpPostBidBidderRewardedEnabled(false)
                    config.setUpPostBidBidderRewardedPriceFloor(priceFloorMultiplier)
                    config.setUpPostBidBidderRewardedPriceFloorMin(priceFloorMinCPM)
                }
                config.setUpIsTestExpired(isTestExpired)
                config.setUpIsTestFailToShow(isTestFailToShowAd)
                config.setUpIsTestRequestTimeout(isTestRequestTimeout)
                config.setUpIsTestFailToPlay(isTestFailToPlay)
                config.setUpPlacementId(placementId)
            }
            Pair(sellerId, isTest)
        }
    }

    @JvmStatic
    fun initializeSdk(context: Context,
                      fAdsParams: FAdsParams,
                      readyCallback: () -> Unit) {
        initializedCallback = readyCallback
        tryWithErrorCallback({
            this.setUpBidderParams(fAdsParams)
            // Maps are checked banner, then interstitial, then rewarded. extractParams also
            // rewrites that type's settings in the config just built.
            val params = if (fAdsParams.bannerBidders.containsKey("bidmachine")) {
                extractParams(fAdsParams.bannerBidders["bidmachine"]
                        ?: emptyMap(), fAdsParams.postBidConfig, 0)
            } else if (fAdsParams.interstitialBidders.containsKey("bidmachine")) {
                extractParams(fAdsParams.interstitialBidders["bidmachine"]
                        ?: emptyMap(), fAdsParams.postBidConfig, 1)
            } else if (fAdsParams.rewardedBidders.containsKey("bidmachine")) {
                extractParams(fAdsParams.rewardedBidders["bidmachine"]
                        ?: emptyMap(), fAdsParams.postBidConfig, 2)
            } else {
                Pair("", false)
            }
            if (params.first.isNotBlankOrNotEmpty()) {
                BidMachine.setLoggingEnabled(fAdsParams.isLog)
                BidMachine.setTestMode(params.second)
                // The 5 second timer and the initialize callback both run the ready callback;
                // whichever comes second finds it cleared.
                bidMachineTimers.post {
                    invokePreBidIsReady()
                }
                BidMachine.initialize(context, params.first) {
                    invokePreBidIsReady()
                }

            } else {
                // Without a seller id, post-bid is switched off by dropping the config, and
                // readiness is reported at once.
                fAdsParams.postBidConfig = null
                invokePreBidIsReady()
            }

        }, {
            // The error lambda of tryWithErrorCallback also reports readiness, so the caller is
            // not left waiting.
            invokePreBidIsReady()
        })
    }

    /**
     * Cancels the pending fallback first, then runs and clears the callback, so a second call
     * finds nothing to run.
     */
    internal fun invokePreBidIsReady() {
        bidMachineTimers.stop()
        initializedCallback?.invoke()
        initializedCallback = null
    }

    /**
     * Replaces any existing postBidConfig and fills it from the banner, interstitial and rewarded
     * entries in that order. A later type with a non-blank sellerId overwrites the enabled flags
     * and test settings written by an earlier one.
     */
    private fun setUpBidderParams(fAdsParams: FAdsParams) {
        fAdsParams.postBidConfig = PostBidConfig()
        // Banner
        val bannerParams = fAdsParams.bannerBidders["bidmachine"] as HashMap<String, String>?
        extractParams(bannerParams
                ?: emptyMap(), fAdsParams.postBidConfig, 0)
        // Interstitial
        val intParams = fAdsParams.interstitialBidders["bidmachine"] as HashMap<String, String>?
        extractParams(intParams
                ?: emptyMap(), fAdsParams.postBidConfig, 1)
        // Rewarded
        val rewardedParams = fAdsParams.rewardedBidders["bidmachine"] as HashMap<String, String>?
        extractParams(rewardedParams
                ?: emptyMap(), fAdsParams.postBidConfig, 2)
    }
}
