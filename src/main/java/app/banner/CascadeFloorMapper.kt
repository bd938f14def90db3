/*
 * Reads the bannersCascade object of a config JSON and reports a BannerCascadeFloorModel, or null,
 * to a BannerConfigReceiver through setCascadeFloor. The high and medium ad units come from the
 * JSON, while the low one is read from the receiver's adUnitBanner, so the receiver must already
 * hold that value before parse runs.
 */
package app.banner

import com.lanbezo.applovinmax.BannerConfigReceiver
import com.lanbezo.applovinmax.IntChecks
import com.lanbezo.applovinmax.FAdsApplovinMaxHelper
import com.lanbezo.applovinmax.FAdsConfigUtils
import logging.AppLogger
import org.json.JSONObject

class CascadeFloorMapper {

    companion object {

        fun parse(callback: BannerConfigReceiver?, configJSON: JSONObject?) {
            try {
                if (callback != null && configJSON != null && configJSON.has("bannersCascade")) {
                    val jsonObject = configJSON.getJSONObject("bannersCascade")
                    val adUnitHigh = jsonObject.optString("adUnitHigh", "")
                    val adUnitMedium = jsonObject.optString("adUnitMedium", "")
                    // The low tier is not read from the JSON at all; an empty adUnitBanner leads
                    // to the null branch below.
                    val adUnitLow = callback.adUnitBanner
                    // Defaults to 3 when retry is absent or when isNonNegative rejects the value
                    // that optInt returns.
                    val retry =
                        if (jsonObject.has("retry")) jsonObject.optInt("retry")
                            .let { if (IntChecks.isNonNegative(it)) it else 3 } else 3

                    if (adUnitHigh.isNotEmpty() && adUnitMedium.isNotEmpty() && adUnitLow.isNotEmpty()) {
                        // When an ad unit is rejected, this branch only logs and sets
                        // selectiveInitBlocked, and setCascadeFloor is not called at all.
                        if (!FAdsApplovinMaxHelper.containsAdUnitId(adUnitHigh) ||
                            !FAdsApplovinMaxHelper.containsAdUnitId(adUnitMedium) ||
                            !FAdsApplovinMaxHelper.containsAdUnitId(adUnitLow)
                        ) {
                            AppLogger.log("FAdsBannerCascadeFloorMapper failed to get set from config.")
                            FAdsConfigUtils.selectiveInitBlocked.set(true)
                        } else {
                            callback.setCascadeFloor(
                                BannerCascadeFloorModel(
                                    adUnitHigh, adUnitMedium, adUnitLow, retry
                                )
                            )
                        }
                    } else {
                        // An empty high, medium or low ad unit reports null.
                        callback.setCascadeFloor(null)
                    }
                } else {
                    callback?.setCascadeFloor(null)
                }
            } catch (e: Exception) {
                callback?.setCascadeFloor(null)
                AppLogger.log(
                    "FAdsBannerCascadeFloorMapper, error parsing bannerFloorOptimization: %s",
                    e.localizedMessage
                )
            }
        }
    }
}
