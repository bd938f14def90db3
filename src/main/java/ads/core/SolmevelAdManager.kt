/*
 * Connects the app's AppLovin MAX ads to the AppHarbr SDK: initialize builds the configuration
 * through ConfigMapper and starts AppHarbr, while banner, interstitial and rewarded calls go to
 * per-format blocker objects, each created on first use. Mode checks read the constructor's
 * adsParams, but the event listener is stored only by initialize, so block and error events are
 * sent only after initialize has run with solmevelData present. blockInterstitial and
 * blockRewarded gather ad fields from the controllers and hand them to reportBlockedAd, which
 * emits one event per blocked ad.
 */
package ads.core

import android.app.Activity
import android.content.Context
import app.features.FeatureChecker
import app.features.FeatureFlag
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.InterstitialAdController
import com.lanbezo.applovinmax.RewardedAdController
import com.lanbezo.applovinmax.formatEventValue
import com.lanbezo.applovinmax.FAdsConnection.getConnectionType
import com.lanbezo.applovinmax.NullSafeUtils.ifBothNotNull
import com.lanbezo.applovinmax.putMediation
import com.lanbezo.applovinmax.trySafely
import ads.config.NetworkNameMapper

class SolmevelAdManager(
    private val featureFlags: FeatureChecker,
    private val adsParams: FAdsParams
) {

    /**
     * Set by initialize and read by reportBlockedAd and reportListenerError; while it is null,
     * neither of them sends anything.
     */
    private var adListener: FAdsApplovinMaxListener? = null

    private val configMapper by lazy { ConfigMapper() }
    private val bannerBlocker by lazy { BannerBlocker() }
    private val interstitialBlocker by lazy { InterstitialBlocker() }
    private val rewardedBlocker by lazy { RewardedBlocker() }

    fun blockInterstitial(
        context: Context?,
        interstitial: InterstitialAdController,
        mode: Int,
        fAdsAppSolmevelData: AppSolmevelData
    ) {
        // A missing ad unit becomes an empty string, while the creative ids stay nullable and are
        // blanked later in reportBlockedAd; the network name goes through NetworkNameMapper before
        // reporting.
        val adUnit = interstitial.adUnitId.orEmpty()
        val creativeId = interstitial.creativeId
        val creativeIdExt = interstitial.adReviewCreativeId
        val revenue = interstitial.adPackageValue.orEmpty()
        val network = NetworkNameMapper.mapNetworkName(interstitial.networkName)

        reportBlockedAd(
            context,
            adUnit,
            "appSolmevelBlockInterstitial",
            creativeId,
            creativeIdExt,
            revenue,
            network,
            mode,
            fAdsAppSolmevelData
        )
    }

    fun blockRewarded(
        context: Context?,
        rewardedVideo: RewardedAdController,
        mode: Int,
        fAdsAppSolmevelData: AppSolmevelData
    ) {
        val adUnit = rewardedVideo.adUnitId.orEmpty()
        val creativeId = rewardedVideo.creativeId
        val creativeIdExt = rewardedVideo.adReviewCreativeId
        // Revenue comes from adRevenueString here, whereas the interstitial path uses
        // adPackageValue.
        val revenue = rewardedVideo.adRevenueString.orEmpty()
        val network = NetworkNameMapper.mapNetworkName(rewardedVideo.networkName)

        reportBlockedAd(
            context,
            adUnit,
            "appSolmevelBlockRewarded",
            creativeId,
            creativeIdExt,
            revenue,
            network,
            mode,
            fAdsAppSolmevelData
        )
    }

    fun removeBanner(maxView: MaxAdView) {
        bannerBlocker.removeBannerView(maxView)
    }

    fun isInterstitialBlockEnabled(): Boolean {
        // True only when solmevelData is present and interstitialModeType equals 1; a null
        // solmevelData gives false, as in the other mode checks.
        return adsParams.solmevelData?.interstitialModeType == 1
    }

    fun addBannerView(
        cb: AdBlockedCallback,
        applovinAdViewListener: MaxAdViewAdListener,
        maxView: MaxAdView
    ) {
        bannerBlocker.addBannerView(cb, applovinAdViewListener, maxView)
    }

    fun isInterstitialReportEnabled(): Boolean {
        return adsParams.solmevelData?.interstitialModeType == 2
    }

    fun clearBlockedBanner(maxAdUnit: String?, networkName: String?) {
        // Both values pass through ifBothNotNull before reaching the blocker, whose parameters are
        // non-null.
        ifBothNotNull(maxAdUnit, networkName) { id, name ->
            bannerBlocker.removeBlockedBanner(id, name)
        }
    }

    fun isRewardedBlockEnabled(): Boolean {
        return adsParams.solmevelData?.rewardedModeType == 1
    }

    fun wrapInterstitial(
        cb: AdBlockedCallback,
        _listener: MaxAdListener,
        interstitial: MaxInterstitialAd,
        adUnit: String
    ): MaxAdListener {
        val listener = interstitialBlocker.wrapInterstitialListener(cb, _listener, interstitial, adUnit)

        // When the blocker returns no wrapped listener, the error event is sent and the caller's
        // own listener is returned unchanged, so the ad runs without the AppHarbr wrapper.
        return if (listener != null) {
            listener
        } else {
            reportListenerError(interstitial.activity, adUnit)
            _listener
        }
    }

    fun isRewardedAdBlocked(ad: MaxRewardedAd?): Boolean {
        return rewardedBlocker.isRewardedBlocked(ad)
    }

    fun wrapRewarded(
        cb: AdBlockedCallback,
        _listener: MaxRewardedAdListener,
        rewardedAd: MaxRewardedAd,
        adUnit: String
    ): MaxRewardedAdListener {
        val listener = rewardedBlocker.wrapRewardedListener(cb, _listener, rewardedAd, adUnit)

        return if (listener != null) {
            listener
        } else {
            reportListenerError(rewardedAd.activity, adUnit)
            _listener
        }
    }

    fun isRewardedReportEnabled(): Boolean {
        return adsParams.solmevelData?.rewardedModeType == 2
    }

    fun isBannerBlocked(id: String?): Boolean {
        // This reduces to three conditions that must all hold: the banner feature flag is on,
        // bannerModeType is 1, and the id is in the blocked set. A null id is looked up as an
        // empty string.
        return !(!featureFlags.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_BANNER) || !isBannerBlockEnabled()) &&
                bannerBlocker.isBlocked(id ?: "")
    }

    fun registerInterstitials(vararg interstitials: MaxInterstitialAd) {
        interstitialBlocker.removeInterstitials(*interstitials)
    }

    fun initialize(appContext: Context, listener: FAdsApplovinMaxListener?, fAdsParams: FAdsParams) {
        trySafely {
            // Without solmevelData the block exits before storing the listener, so no events are
            // sent. The local adListener holds the SolmevelDataModel, not the listener, and comes
            // from the fAdsParams argument, while the mode checks use the constructor's adsParams.
            val adListener = fAdsParams.solmevelData ?: return@trySafely null
            this.adListener = listener

            val solmevelConfig = configMapper.buildConfiguration(adListener)

            AppHarbr.initialize(
                appContext, solmevelConfig,
                object : OnAppHarbrInitializationCompleteListener {
                    override fun onSuccess() {
                    }

                    override fun onFailure(reason: InitializationFailureReason) {
                    }
                })
        }
    }

    fun registerRewarded(vararg rewardedAds: MaxRewardedAd) {
        rewardedBlocker.removeRewardedAds(*rewardedAds)
    }

    fun isBannerBlockEnabled(): Boolean {
        return adsParams.solmevelData?.bannerModeType == 1
    }

    fun isInterstitialBlocked(ad: MaxInterstitialAd?): Boolean {
        return interstitialBlocker.isInterstitialBlocked(ad)
    }

    /**
     * The event name carries the ad unit, so "unitA" gives "app_solmevel_listener_error_unitA".
     */
    private fun reportListenerError(activity: Activity, source: String) {
        // Sent as an ad_sdk_data event only when initialize has stored a listener; the connection
        // type is taken from the ad's activity.
        adListener?.let { listener ->
            val defaultData = HashMap<String, String>().apply {
                put("event", "app_solmevel_listener_error_$source")
                put("connection", getConnectionType(activity, false))
                putMediation()
            }
            listener.FAdsEvent("ad_sdk_data", defaultData, FAdsEventLevel.DEFAULT.level)
        }
    }

    private fun reportBlockedAd(
        context: Context?,
        adUnit: String,
        eventName: String,
        creativeId: String?,
        creativeIdExt: String?,
        revenue: String,
        network: String,
        mode: Int,
        fAdsAppSolmevelData: AppSolmevelData,
        id: String? = null
    ) {
        if (adListener != null) {
            val data = HashMap<String, String>()
            data["connection"] = getConnectionType(context, false)
            data.putMediation()
            data["adUnit"] = adUnit
            // Both callers omit id, so it is always an empty string in their events; null creative
            // ids are also sent as empty strings.
            data["id"] = id ?: ""
            data["creative_id"] = creativeId ?: ""
            data["creative_id_ext"] = creativeIdExt ?: ""
            data["revenue"] = revenue
            data["network"] = network
            // The mode is sent as its decimal string, so 2 becomes "2".
            data["mode"] = mode.toString()
            // Both reasons pass through formatEventValue before they are stored.
            data["block_reason"] = formatEventValue(fAdsAppSolmevelData.getBlockReason())
            data["report_reason"] = formatEventValue(fAdsAppSolmevelData.getReportReason())
            adListener?.FAdsEvent(eventName, data, FAdsEventLevel.DEFAULT.level)
        }
    }
}
