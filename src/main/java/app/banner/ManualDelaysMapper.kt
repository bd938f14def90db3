/*
 * Reads the manualDelays object of a config JSON into a BannerManualDelaysModel labelled "main"
 * and pushes it, the auto-retry flag and the dynamic-delay settings into a BannerConfigReceiver.
 * parse drives the flow, while the extract helpers each read one key with its own default; they
 * are public so BannerExtraMapper can reuse them for per-waterfall entries. JSON times are read as
 * seconds and stored as milliseconds. When the object is missing or any step throws, the receiver
 * gets the default config, auto retries left enabled, and DynamicDelaysParser called with null.
 */
package app.banner

import com.lanbezo.applovinmax.BannerConfigReceiver
import com.lanbezo.applovinmax.TimeConversions
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONObject

class ManualDelaysMapper {

    companion object {

        /**
         * Determine whether automatic retries should stay disabled, then notify the callback.
         */
        private fun applyAutoRetries(
            callback: BannerConfigReceiver?,
            manualDelaysWfJSONObject: JSONObject?
        ) {
            if (callback != null) {
                // Only the integer 1 disables retries, so 0 or 2 gives false. getInt throws for a
                // non-integer value, and inside parse that leads to the catch, which calls this
                // again with null.
                if (manualDelaysWfJSONObject != null && manualDelaysWfJSONObject.has("isDisableAutoRetries")) {
                    callback.setDisableAutoRetries(manualDelaysWfJSONObject.getInt("isDisableAutoRetries") == 1)
                } else {
                    callback.setDisableAutoRetries(false) // auto retries stay enabled, default value
                }
            }
        }

        /**
         * Parse manualDelays config and deliver it to the callback
         */
        fun parse(callback: BannerConfigReceiver?, configJSON: JSONObject?) {
            try {
                if (configJSON != null && configJSON.has("manualDelays")) {
                    val manualDelaysWf =
                        configJSON.getJSONObject("manualDelays")
                    // Each extractor reads its own key and falls back to its own default, so one
                    // bad key does not reset the others unless it throws.
                    val isOn = extractIsOn(manualDelaysWf)
                    val isDoubleViews: Boolean = extractIsDoubleViews(manualDelaysWf)
                    val timeForPrecache: Long = extractTimeForPrecache(manualDelaysWf)
                    val timeToShow: Long = extractTimeToShow(manualDelaysWf)
                    val revenueTimeMultiplier: Double =
                        BannerExtraMapper.getRevenueTimeMultiplier(manualDelaysWf)
                    val listOfFAdsBannerTimeToShowByNetworks: List<BannerNetworkTimeModel>? =
                        extractTimeForNetworks(manualDelaysWf)

                    val timeToWaitResponse = extractTimeToWaitResponse(manualDelaysWf)

                    // The model is delivered before the auto-retry flag and dynamic delays, while
                    // the fallback paths below set the flag first; a receiver that depends on call
                    // order sees the two paths differ.
                    deliverConfig(
                        callback, BannerManualDelaysModel(
                            "main",
                            isOn,
                            isDoubleViews,
                            timeForPrecache,
                            timeToShow,
                            revenueTimeMultiplier,
                            listOfFAdsBannerTimeToShowByNetworks,
                            timeToWaitResponse
                        )
                    )
                    // If this call or parseDynamicDelays throws, setManualDelays has already
                    // received the parsed model, and the catch then calls it a second time with
                    // the default config.
                    applyAutoRetries(callback, manualDelaysWf)
                    DynamicDelaysParser.parseDynamicDelays(callback, manualDelaysWf)
                } else {
                    // A config without manualDelays gets every default: retries enabled, the
                    // fallback model and no dynamic delays.
                    applyAutoRetries(callback, null)
                    deliverConfig(callback, createDefaultConfig())
                    DynamicDelaysParser.parseDynamicDelays(callback, null)
                }
            } catch (e: Exception) {
                // Everything is reset to defaults, including the auto-retry flag even if it was
                // already set from the JSON.
                applyAutoRetries(callback, null)
                deliverConfig(callback, createDefaultConfig())
                DynamicDelaysParser.parseDynamicDelays(callback, null)
                AppLogger.log(
                    "FAdsBannerManualDelaysMapper, error in parsing: %s",
                    e.localizedMessage
                )
            }
        }

        /**
         * Build the minimal fallback manual delay configuration used when the config is missing or fails.
         */
        private fun createDefaultConfig(): BannerManualDelaysModel {
            // The defaults match the extractors' own fallbacks: flags off, precache 0, show time
            // 15000 ms, multiplier 1.0, and no network list or response timeout.
            return BannerManualDelaysModel(
                "main",
                false,
                false,
                0,
                15000L,
                1.0,
                null,
                null
            )
        }

        /**
         * Read JSON flag "isOn"
         */
        @Synchronized
        fun extractIsOn(manualDelaysWfJSONObject: JSONObject): Boolean {
            // Only the integer 1 turns the flag on; an absent key or 0 gives false, and a
            // non-integer value throws JSONException to the caller.
            if (manualDelaysWfJSONObject.has("isOn")) {
                if (manualDelaysWfJSONObject.getInt("isOn") == 1) return true
            }
            return false
        }

        @Synchronized
        fun extractIsDoubleViews(manualDelaysWfJSONObject: JSONObject): Boolean {
            // Follows the same rule as isOn, where only the integer 1 means true.
            if (manualDelaysWfJSONObject.has("isDoubleViews")) {
                if (manualDelaysWfJSONObject.getInt("isDoubleViews") == 1) return true
            }
            return false
        }

        /**
         * Precache window (0 — off)
         */
        @Synchronized
        fun extractTimeForPrecache(manualDelaysWfJSONObject: JSONObject): Long {
            if (manualDelaysWfJSONObject.has("timeForPrecache")) {
                // getDouble accepts integers and numeric strings. A value that isNonNegativeDouble
                // rejects, such as -1, falls through to the default of 0.
                val value = manualDelaysWfJSONObject.getDouble("timeForPrecache")
                // value >= 0
                if (TimeConversions.isNonNegativeDouble(value)) return TimeConversions.doubleSecondsToMillis(value)
            }
            return 0 // default - off
        }

        /**
         * Basic banner display timing (seconds -> milliseconds)
         */
        @Synchronized
        fun extractTimeToShow(manualDelaysWfJSONObject: JSONObject): Long {
            if (manualDelaysWfJSONObject.has("timeToShow")) {
                val value = manualDelaysWfJSONObject.getDouble("timeToShow")
                // timeToShow >= 5 and " > 0"
                if (TimeConversions.isPositiveDouble(value) && value >= 5.0) {
                    return TimeConversions.doubleSecondsToMillis(value)
                }
            }
            return 15000L
        }

        /**
         * Per-network display times if provided
         */
        @Synchronized
        fun extractTimeForNetworks(manualDelaysWfJSONObject: JSONObject): List<BannerNetworkTimeModel>? {
            // The catch only logs and returns null, so an exception part way through
            // parseNetworkDelays discards the entries parsed before it.
            try {
                if (manualDelaysWfJSONObject.has("timeToShowByNetworks")) {
                    val timeToShowByNetworks = ArrayList<BannerNetworkTimeModel>()
                    val timesToShowJSONArray =
                        manualDelaysWfJSONObject.getJSONArray("timeToShowByNetworks")
                    parseNetworkDelays(timesToShowJSONArray, timeToShowByNetworks)
                    return timeToShowByNetworks
                } else {
                    return null
                }
            } catch (e: Exception) {
                AppLogger.log(
                    "FAdsBannerManualDelaysMapper error in extractTimeForNetworks: %s ",
                    e.localizedMessage
                )
            }
            return null
        }

        private fun parseNetworkDelays(
            networkDelaysJSONArray: JSONArray,
            timeToShowByNetworks: ArrayList<BannerNetworkTimeModel>
        ) {
            val networkDelaysItemsCount = networkDelaysJSONArray.length()
            for (i in 0 until networkDelaysItemsCount) {
                val networkDelaysItemJSONObject = networkDelaysJSONArray.getJSONObject(i)
                // An entry without a network name is still added, with a null network.
                val fAdsNetworkName =
                    if (networkDelaysItemJSONObject.has("network")) networkDelaysItemJSONObject.getString(
                        "network"
                    ) else null

                // Per-network times stay null, rather than taking the main defaults, when absent
                // or rejected. Here 0 is allowed for precache but not for timeToShow, and there is
                // no 5-second floor unlike extractTimeToShow.
                var timeForPrecache: Long? = null
                if (networkDelaysItemJSONObject.has("timeForPrecache")) {
                    val timeForPrecacheDouble =
                        networkDelaysItemJSONObject.getDouble("timeForPrecache")
                    if (TimeConversions.isNonNegativeDouble(timeForPrecacheDouble)) {
                        timeForPrecache = TimeConversions.doubleSecondsToMillis(timeForPrecacheDouble)
                    }
                }

                var timeToShow: Long? = null
                if (networkDelaysItemJSONObject.has("timeToShow")) {
                    val timeToShowDouble = networkDelaysItemJSONObject.getDouble("timeToShow")
                    if (TimeConversions.isPositiveDouble(timeToShowDouble)) {
                        timeToShow = TimeConversions.doubleSecondsToMillis(timeToShowDouble)
                    }
                }
                timeToShowByNetworks.add(
                    BannerNetworkTimeModel(
                        fAdsNetworkName,
                        timeForPrecache,
                        timeToShow
                    )
                )
            }
        }

        /**
         * Timeout in milliseconds
         */
        @Synchronized
        fun extractTimeToWaitResponse(manualDelaysWfJSONObject: JSONObject): Long? {
            try {
                if (manualDelaysWfJSONObject.has("timeToWaitResponse")) {
                    val timeToWaitResponseSeconds =
                        manualDelaysWfJSONObject.getDouble("timeToWaitResponse")
                    // Converts seconds to milliseconds by multiplying and truncating, so 2.5
                    // becomes 2500 and 0.0015 becomes 1.
                    return (timeToWaitResponseSeconds * 1000).toLong()
                } else {
                    return null
                }
            } catch (e: Exception) {
                AppLogger.log(
                    "FAdsBannerManualDelaysMapper error in extractTimeToWaitResponse: %s ",
                    e.localizedMessage
                )
            }
            return null
        }

        private fun deliverConfig(
            cb: BannerConfigReceiver?,
            manualDelays: BannerManualDelaysModel
        ) {
            // With a null receiver the model is built but delivered nowhere.
            cb?.setManualDelays(manualDelays)
        }
    }
}
