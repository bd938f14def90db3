/*
 * Builds a Yandex ad request configuration from the ad unit id read from parsed server parameters,
 * with the provider's parameters attached; a missing or empty id gives null instead.
 */
package solmevel

import com.yandex.mobile.ads.common.AdRequestConfiguration
import util.TextUtils2

class AdRequestConfigFactory(
    private val adRequestParametersProvider: AdRequestParametersProvider = AdRequestParametersProvider()
) {
    fun createAdRequestConfiguration(parser: ServerParameterParser): AdRequestConfiguration? {
        var adUnitId = parser.getAdUnitId()
        // An empty id is treated like a missing one, so both cases reach the single null return
        // below.
        if (adUnitId != null && TextUtils2.isEmpty(adUnitId)) {
            adUnitId = null
        }
        if (adUnitId == null) {
            return null
        }
        return AdRequestConfiguration.Builder(adUnitId)
            .setParameters(adRequestParametersProvider.parameters())
            .build()
    }
}
