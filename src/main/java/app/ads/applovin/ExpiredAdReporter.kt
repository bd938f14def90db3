/*
 * Listens for AppLovin MAX reloads of expired ads and, behind two independent feature flags,
 * passes the replacement ad to the constructor callback and/or sends an "ad_sdk_data" event about
 * it. The event map starts with adUnit, connection and mapped network fields. Helper methods then
 * add creative, mediation, network, revenue, waterfall and latency fields to that same map, and
 * the event name is set last. Both flags are checked on every callback, so either action, both or
 * neither may happen.
 */
package app.ads.applovin

import ads.config.NetworkNameMapper
import logging.AppLogger
import app.features.Feature
import app.features.FeatureChecker
import app.features.FeatureFlag
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdExpirationListener
import com.applovin.mediation.MaxNetworkResponseInfo
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsConnection
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.WaterfallTimings
import com.lanbezo.applovinmax.EventParamsBuilder
import com.lanbezo.applovinmax.RevenueResolverUseCase

/**
 * The callback only ever gets the new ad, never the old one, and only while
 * IS_EXPIRED_CHANGE_SHOW_EVENT is enabled; keyEvent becomes the value of the "event" parameter.
 */
class ExpiredAdReporter(
    private val listener: FAdsApplovinMaxListener?,
    private val keyEvent: String,
    private val featureFlagProvider: FeatureChecker,
    private val adRevenueSource: Feature?,
    private val fAdsRevenueResolverUseCase: RevenueResolverUseCase,
    private val callback: (MaxAd) -> Unit
) : MaxAdExpirationListener {

    private fun applyDefaults(params: MutableMap<String, String>) {
        FAdsConfigUtils.putMediation(params)
    }

    //Базовые поля: adUnit, connection, network.
    private fun buildBaseParams(ad: MaxAd): HashMap<String, String> = hashMapOf(
        "adUnit" to ad.adUnitId,
        "connection" to FAdsConnection.getConnectionType(null, false),
        "network" to NetworkNameMapper.mapNetworkName(ad.networkName)
    )

    //Сохраняет выручку в ключ "revenue"
    private fun addRevenue(params: MutableMap<String, String>, ad: MaxAd) {
        // The stored value is the resolver's stringRevenue, computed with listener and
        // adRevenueSource as inputs, so it need not equal the raw ad.revenue.
        params["revenue"] = fAdsRevenueResolverUseCase.resolveRevenue(
            listener,
            adRevenueSource,
            ad.revenue,
            ad.adUnitId,
            ad.networkName
        ).stringRevenue
    }

    //creative_id, creative_id_ext, dsp_id, dsp_name из `MaxAd`.
    private fun addCreativeParams(ad: MaxAd, params: MutableMap<String, String>) {
        // Each creative field is written only when non-null, so a missing id leaves its key out of
        // the event instead of storing a placeholder.
        ad.creativeId?.let { params["creative_id"] = it }
        ad.adReviewCreativeId?.let { params["creative_id_ext"] = it }
        ad.dspId?.let { params["dsp_id"] = it }
        ad.dspName?.let { params["dsp_name"] = it }
    }

    //Имя и тест-label waterfall'а AppLovin из `MaxAd.getWaterfall()`.
    private fun addWaterfallParams(ad: MaxAd, params: MutableMap<String, String>) {
        // Without a waterfall neither waterfall key is set; name and testName are checked
        // separately, so one can appear without the other.
        ad.waterfall?.let { waterfall ->
            waterfall.name?.let { params["waterfall"] = it }
            waterfall.testName?.let { params["waterfallTestName"] = it }
        }
    }

    //Параметры загрузки: состояние AD_LOADED, waterfall и задержка запроса.
    private fun addLoadStateParams(ad: MaxAd, params: HashMap<String, String>) {
        // The load state is fixed to AD_LOADED because the new ad has already loaded;
        // WaterfallTimings writes its fields straight into params.
        WaterfallTimings.addLatencyEvent(
            listener,
            MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
            ad.waterfall,
            ad.requestLatencyMillis,
            params
        )
    }

    //Имя события из конструктора класса.
    private fun addEventName(params: HashMap<String, String>) {
        params["event"] = keyEvent
    }

    //Параметры сети (networkName, networkPlacement) и precision.
    private fun addNetworkParams(params: HashMap<String, String>, ad: MaxAd) {
        EventParamsBuilder.putNetworkAdUnit(params, ad.networkName, ad.networkPlacement)
        params["precision"] = ad.revenuePrecision
    }

    override fun onExpiredAdReloaded(oldAd: MaxAd, newAd: MaxAd) {

        if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_EXPIRED_CHANGE_SHOW_EVENT)) {
            AppLogger.log(
                "[${FeatureFlag.IS_EXPIRED_CHANGE_SHOW_EVENT}]: expired ad is: %s, \n new ad is: %s",
                oldAd, newAd
            )
            // The callback runs before the event is built and does not depend on the second flag.
            callback(newAd)

        } else {
            AppLogger.log("${FeatureFlag.IS_EXPIRED_CHANGE_SHOW_EVENT} feature is disabled")
        }

        if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_EVENT_EXPIRED_AD)) {
            AppLogger.log(
                "FAdsExpiredAds:  expired ad is: %s, \n new ad is: %s",
                oldAd, newAd
            )
            // The helpers all write into one map, so a later write to the same key replaces an
            // earlier one. Setting the event name last keeps keyEvent as the final "event" value.
            val params = buildBaseParams(newAd).apply {
                addCreativeParams(newAd, this)
                applyDefaults(this)
                addNetworkParams(this, newAd)
                addRevenue(this, newAd)
                addWaterfallParams(newAd, this)
                addLoadStateParams(newAd, this)
                addEventName(this)
            }

            // With a null listener the params are still built, but no event is sent.
            listener?.FAdsEvent(
                "ad_sdk_data",
                params,
                FAdsEventLevel.DEFAULT.level
            )
        } else {
            AppLogger.log("FAdsExpiredAds:  feature is disabled")
        }
    }
}
