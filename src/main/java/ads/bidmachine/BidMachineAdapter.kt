/*
 * Reads the "bidmachine" entries of three FAdsParams maps into post-bid settings and credentials,
 * then starts the BidMachine SDK with them. loadConfigAsync must run before initialize: it fills
 * bidMachineCreds, and without a seller id there, initialize clears the post-bid config and
 * reports ready at once. With a seller id, initialize schedules a fallback timer and starts the
 * SDK. Whichever arrives first, the timer or the SDK callback, goes through runInitCallback. That
 * function cancels the timers and clears the stored callback, so a later arrival finds nothing to
 * invoke.
 */
package ads.bidmachine

import android.content.Context
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.NullSafeUtils
import com.lanbezo.applovinmax.absDouble
import com.lanbezo.applovinmax.trySafely
import com.lanbezo.applovinmax.trySafelyOrElse
import io.bidmachine.BidMachine
import io.bidmachine.PriceFloorParams

object BidMachineAdapter {

    /**
     * Holds the fallback timer for initialization; runInitCallback cancels it.
     */
    private val state: MainThreadTimers = MainThreadTimers()
    /**
     * Set by initialize and cleared after its first invocation.
     */
    private var initializationCallback: (() -> Unit)? = null
    /**
     * Seller id and test-mode flag; null until loadConfigAsync has run.
     */
    private var bidMachineCreds: Pair<String, Boolean>? = null

    /**
     * Parses banner (0), interstitial (1) and rewarded (2) into one fresh config, in that order.
     * Each parse that sees a seller id rewrites every type's enabled flag and floors. So if banner
     * and interstitial both have seller ids, the result has interstitial enabled, banner disabled,
     * and floors taken from the interstitial map.
     */
    private fun updateConfig(fads: FAdsParams) {
        fads.setPostBidConfig(PostBidConfig())
        val bannerLongConfig =
            fads.bannerLongRequestMap["bidmachine"] as HashMap<String, String>? ?: emptyMap()
        parseCredentials(bannerLongConfig, fads.postBidConfig, 0)
        val interstitialConfig =
            fads.interstitialMap["bidmachine"] as HashMap<String, String>? ?: emptyMap()
        parseCredentials(interstitialConfig, fads.postBidConfig, 1)
        val rewardedConfig =
            fads.interstitialWaterfallMap["bidmachine"] as HashMap<String, String>? ?: emptyMap()
        parseCredentials(rewardedConfig, fads.postBidConfig, 2)
    }

    /**
     * Clearing after invoking makes repeated calls harmless.
     */
    private fun runInitCallback() {
        state.cancelAll()
        initializationCallback?.invoke()
        initializationCallback = null
    }

    fun createPriceFloorParams(price: Double): PriceFloorParams? {
        // Holds the single floor given, passed through unscaled.
        return PriceFloorParams().addPriceFloor(price)
    }

    /**
     * Example: 2500.0 becomes 2.5.
     */
    fun convertPriceUnits(price: Double): Double = price / 1000.0

    /**
     * updateConfig writes the shared post-bid config; the parses below use throwaway configs, so
     * they only yield credentials.
     */
    fun loadConfigAsync(fAdsParams: FAdsParams) {
        trySafely {
            updateConfig(fAdsParams)
            // Credentials come from the first map whose "bidmachine" entry has a seller id, checked
            // in the order banner, interstitial, rewarded.
            bidMachineCreds = when {
                NullSafeUtils.isNotBlank(
                    (fAdsParams.bannerLongRequestMap["bidmachine"] as HashMap<String, String>?)
                        ?.get("sellerId") ?: ""
                ) -> {
                    val config =
                        fAdsParams.bannerLongRequestMap["bidmachine"] as HashMap<String, String>?
                            ?: emptyMap()
                    parseCredentials(config, PostBidConfig(), 0)
                }

                NullSafeUtils.isNotBlank(
                    (fAdsParams.interstitialMap["bidmachine"] as HashMap<String, String>?)
                        ?.get("sellerId") ?: ""
                ) -> {
                    val config =
                        fAdsParams.interstitialMap["bidmachine"] as HashMap<String, String>?
                            ?: emptyMap()
                    parseCredentials(config, PostBidConfig(), 1)
                }

                // This branch checks only that the key exists. A blank seller id here still yields
                // ("", isTest), which initialize treats as having no account.
                fAdsParams.interstitialWaterfallMap.containsKey("bidmachine") -> {
                    val config =
                        fAdsParams.interstitialWaterfallMap["bidmachine"] as HashMap<String, String>?
                            ?: emptyMap()
                    parseCredentials(config, PostBidConfig(), 2)
                }

                else -> Pair("", false)
            }
        }
    }

    /**
     * Changes the config only when sellerId is non-blank, yet always returns (sellerId, isTest).
     * Empty params or a null config return ("", false).
     */
    private fun parseCredentials(
        params: Map<String, String>,
        listener: PostBidConfig?,
        adType: Int
    ): Pair<String, Boolean> {
        if (params.isEmpty() || listener == null) return Pair("", false)

        // Each flag is true only when its value parses to 1: "1" gives true, while "0" or a
        // missing key gives false.
        val isTest = params["isTest"]?.toInt() == 1
        val testExpired = params["isTestExpired"]?.toInt() == 1
        val testRequestTimeout = params["isTestRequestTimeout"]?.toInt() == 1
        val testFailToPlay = params["isTestFailToPlay"]?.toInt() == 1
        val testFailToShow = params["isTestFailToShow"]?.toInt() == 1
        val sellerId = params["sellerId"] ?: ""
        val placementId = params["placementId"] ?: ""
        // A missing value defaults to 1.1; a present value goes through absDouble.
        val bidPriceFloor = params["priceFloorMultiplier"]?.toDouble()?.absDouble() ?: 1.1
        val lowerPriceFloor = params["priceFloorMinCPM"]?.toDouble()?.absDouble() ?: 1.1

        when {
            NullSafeUtils.isNotBlank(sellerId) -> {
                // Only the type matching adType is enabled, but all three types get this map's
                // floors. For adType 1, banner and rewarded are disabled and interstitial is
                // enabled.
                when (adType) {
                    0 -> {
                        listener.setIsPostBidBidderBannerEnabled(true)
                        listener.setPostBidBidderBannerPriceFloor(bidPriceFloor)
                        listener.setPostBidBidderBannerPriceFloorMin(lowerPriceFloor)
                    }

                    else -> {
                        listener.setIsPostBidBidderBannerEnabled(false)
                        listener.setPostBidBidderBannerPriceFloor(bidPriceFloor)
                        listener.setPostBidBidderBannerPriceFloorMin(lowerPriceFloor)
                    }
                }
                when (adType) {
                    1 -> {
                        listener.setIsPostBidBidderInterstitialEnabled(true)
                        listener.setPostBidBidderInterstitialPriceFloor(bidPriceFloor)
                        listener.setPostBidBidderInterstitialPriceFloorMin(lowerPriceFloor)
                    }

                    else -> {
                        listener.setIsPostBidBidderInterstitialEnabled(false)
                        listener.setPostBidBidderInterstitialPriceFloor(bidPriceFloor)
                        listener.setPostBidBidderInterstitialPriceFloorMin(lowerPriceFloor)
                    }
                }
                when (adType) {
                    2 -> {
                        listener.setIsPostBidBidderRewardedEnabled(true)
                        listener.setPostBidBidderRewardedPriceFloor(bidPriceFloor)
                        listener.setPostBidBidderRewardedPriceFloorMin(lowerPriceFloor)
                    }

                    else -> {
                        listener.setIsPostBidBidderRewardedEnabled(false)
                        listener.setPostBidBidderRewardedPriceFloor(bidPriceFloor)
                        listener.setPostBidBidderRewardedPriceFloorMin(lowerPriceFloor)
                    }
                }

                // Test flags and placementId are shared by all types, so the last map parsed with
                // a seller id decides them.
                listener.setIsTestExpired(testExpired)
                listener.setIsTestFailToShow(testFailToShow)
                listener.setIsTestRequestTimeout(testRequestTimeout)
                listener.setIsTestFailToPlay(testFailToPlay)
                listener.setPlacementId(placementId)
            }
        }

        return Pair(sellerId, isTest)
    }

    @JvmStatic
    fun initialize(context: Context, fAdsParams: FAdsParams, readyCallback: () -> Unit) {
        // Stored first so that the success path, the no-seller path and the failure handler can
        // all reach it.
        initializationCallback = readyCallback
        trySafelyOrElse({
            val accountId = bidMachineCreds?.first ?: ""
            if (NullSafeUtils.isNotBlank(accountId)) {
                BidMachine.setLoggingEnabled(fAdsParams.isLogged)
                BidMachine.setTestMode(bidMachineCreds?.second ?: false)
                // Scheduled before SDK initialization so the ready callback still runs if the SDK
                // never calls back.
                state.schedule { runInitCallback() }
                BidMachine.initialize(context, accountId) {
                    runInitCallback()
                }
            } else {
                // no seller id: clear the post-bid config and finish initialization
                fAdsParams.setPostBidConfig(null)
                runInitCallback()
            }
        }, { runInitCallback() })
    }

}
