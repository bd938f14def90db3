/*
 * Parses the manualDelays object of the banner settings JSON and stores the result in
 * params.bannerAd. It reads two flags, a global precache time, a global show time and an optional
 * per-network list, and converts times from seconds with doubleSecondsToMillis. Any exception in
 * the main parse makes it store defaults instead. Errors in the per-network list are caught on
 * their own, so the list becomes null while the global values are kept.
 */
package com.lanbezo.admobmediation.banner

import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.doubleSecondsToMillis
import com.lanbezo.admobmediation.isNonNegative
import com.lanbezo.admobmediation.isPositive
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Names the nested object inside the banner settings that holds every delay value below.
 */
private const val manualDelaysKey = "manualDelays"

private const val timeForPrecacheKey = "timeForPrecache"
private const val timeToShowKey = "timeToShow"
private const val isOnKey = "isOn"
private const val isDoubleViewsKey = "isDoubleViews"
private const val timeToShowByNetworksKey = "timeToShowByNetworks"

private const val networkKey = "network"

/**
 * With no settings, FAdsBannerDelaysProviderImpl computes the request time as 15000 - 0 = 15000,
 * so the request happens at the show time.
 */
const val defaultTimeForPrecache: Long = 0L
const val defaultTimeToShow: Long = 15_000L

/**
 * Has a private constructor, so it is only used through its companion functions.
 */
internal class FAdsBannerManualDelaysMapper private constructor() {

    companion object {
        // Falls back to the default delays when the settings are missing or malformed.
        fun parseDelays(params: FAdsParams?, bannerSettings: JSONObject?) {
            // getJSONObject throws when manualDelays is not an object, which lands in the catch
            // and stores defaults.
            try {
                if (bannerSettings != null && bannerSettings.has(manualDelaysKey)) {
                    val jTimes: JSONObject = bannerSettings.getJSONObject(manualDelaysKey)

                    val isOn: Boolean = parseIsOn(jTimes)
                    val isDoubleViews: Boolean = parseIsDoubleViews(jTimes)
                    val timeForPrecache: Long = parseTimeForPrecache(jTimes)
                    val timeToShow: Long = parseTimeToShow(jTimes)
                    val times: List<FAdsBannerTimeToShowByNetworksModel>? = parseNetworkTimes(jTimes)

                    // The arguments follow the model constructor's order: isOn, isDoubleViews,
                    // precache, show time, network list.
                    notifyDelays(params, FAdsBannerManualDelaysModel(isOn, isDoubleViews, timeForPrecache, timeToShow, times))
                } else {
                    notifyDelays(params, defaultDelays())
                }
            } catch (e: Exception) {
                // params is written only once per call, either here, in the success branch or in
                // the missing-key branch. A failed parse never leaves a partial model behind.
                notifyDelays(params, defaultDelays())
                FAdsUtils.log("FAdsBannerManualDelaysMapper, error in parsing: ${e.localizedMessage}")
            }
        }

        @Throws(JSONException::class)
        private fun parseTimeForPrecache(jTimes: JSONObject): Long {
            // Keeps the default of 0 when the key is absent or the value fails isNonNegative. A
            // non-numeric value makes getDouble throw, and the whole parse falls back to defaults.
            var timeForPrecacheGlobal: Long = defaultTimeForPrecache

            if (jTimes.has(timeForPrecacheKey)) {
                val timeForPrecache: Double = jTimes.getDouble(timeForPrecacheKey)
                if (timeForPrecache.isNonNegative()) {
                    timeForPrecacheGlobal = timeForPrecache.doubleSecondsToMillis()
                }
            }

            return timeForPrecacheGlobal
        }

        @Throws(JSONException::class)
        private fun parseTimeToShow(jTimes: JSONObject): Long {
            // Keeps the default of 15000 when the key is absent or the value fails isPositive.
            var timeToShowGlobal: Long = defaultTimeToShow

            if (jTimes.has(timeToShowKey)) {
                val timeToShow: Double = jTimes.getDouble(timeToShowKey)
                if (timeToShow.isPositive()) {
                    timeToShowGlobal = timeToShow.doubleSecondsToMillis()
                }
            }

            return timeToShowGlobal
        }

        @Throws(JSONException::class)
        private fun parseIsOn(jTimes: JSONObject): Boolean = jTimes.has(isOnKey) && jTimes.getInt(isOnKey) == 1

        @Throws(JSONException::class)
        private fun parseIsDoubleViews(jTimes: JSONObject): Boolean = jTimes.has(isDoubleViewsKey) && jTimes.getInt(isDoubleViewsKey) == 1

        /**
         * The own try/catch here keeps a malformed network array from discarding the flags and
         * global times already parsed.
         */
        private fun parseNetworkTimes(jTimes: JSONObject): List<FAdsBannerTimeToShowByNetworksModel>? {
            return try {
                if (jTimes.has(timeToShowByNetworksKey)) {
                    val listNetworkTimes: ArrayList<FAdsBannerTimeToShowByNetworksModel> = ArrayList()
                    val jNetworkTimes: JSONArray = jTimes.getJSONArray(timeToShowByNetworksKey)
                    parseNetworkTimeList(jNetworkTimes, listNetworkTimes)
                    listNetworkTimes
                } else {
                    null
                }
            } catch (e: Exception) {
                FAdsUtils.log("FAdsBannerManualDelaysMapper, error in extractTimeForNetworks: ${e.localizedMessage}")
                null
            }
        }

        /**
         * Both flags are off, the times are 0 and 15000, and the per-network list is null.
         */
        private fun defaultDelays(): FAdsBannerManualDelaysModel {
            return FAdsBannerManualDelaysModel(false, false, defaultTimeForPrecache, defaultTimeToShow, null)
        }

        private fun notifyDelays(params: FAdsParams?, delays: FAdsBannerManualDelaysModel) {
            // With null params the parsed model is dropped and nothing is stored.
            params?.bannerAd = delays
        }

        @Throws(JSONException::class)
        private fun parseNetworkTimeList(jNetworkTimes: JSONArray, listNetworkTimes: ArrayList<FAdsBannerTimeToShowByNetworksModel>) {
            // Entries keep array order. The provider's find returns the first match, so a
            // duplicated network name only uses its first entry.
            for (i: Int in 0 until jNetworkTimes.length()) {
                val jNetwork: JSONObject = jNetworkTimes.getJSONObject(i)

                // A missing name stays null, and the provider's lookup by a non-null name never
                // matches such an entry.
                val network: String? = if (jNetwork.has(networkKey)) jNetwork.getString(
                    networkKey
                ) else null

                // An absent or rejected value stays null, and the provider then falls back to the
                // global value for that entry.
                var networkTimeForPrecache: Long? = null
                if (jNetwork.has(timeForPrecacheKey)) {
                    val timeForPrecache: Double = jNetwork.getDouble(timeForPrecacheKey)
                    if (timeForPrecache.isNonNegative()) {
                        networkTimeForPrecache = timeForPrecache.doubleSecondsToMillis()
                    }
                }

                var networkTimeToShow: Long? = null
                if (jNetwork.has(timeToShowKey)) {
                    val timeToShow: Double = jNetwork.getDouble(timeToShowKey)
                    if (timeToShow.isPositive()) {
                        networkTimeToShow = timeToShow.doubleSecondsToMillis()
                    }
                }

                // Entries are added even when all their fields are null. A bad element makes
                // getJSONObject throw, which parseNetworkTimes turns into a null list.
                listNetworkTimes.add(FAdsBannerTimeToShowByNetworksModel(network, networkTimeForPrecache, networkTimeToShow))
            }
        }
    }
}
