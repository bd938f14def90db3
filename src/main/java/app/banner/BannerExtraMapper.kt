/*
 * Turns the bannersExtra array of a config JSON object into a list of BannerExtraWfModel entries
 * and hands it to a BannerConfigReceiver through setBannerExtras. parse is the entry point.
 * parseItems walks the array and filters each entry by ad unit and id, and parseItem builds a
 * model only when the entry has a manualDelays object, reusing ManualDelaysMapper's extractors for
 * the timing fields. deliverResult then sorts the list by wfExtraId and wraps it in a
 * CopyOnWriteArrayList. A missing key or any exception delivers null rather than an empty list,
 * and an ad unit that containsAdUnitId rejects sets FAdsConfigUtils.selectiveInitBlocked.
 */
package app.banner

import com.lanbezo.applovinmax.BannerConfigReceiver
import com.lanbezo.applovinmax.TimeConversions
import com.lanbezo.applovinmax.FAdsApplovinMaxHelper
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.NullSafeUtils
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class BannerExtraMapper {

    companion object {

        /**
         * Parse a JSON array that describes "bannersExtra" entries into the given list.
         */
        private fun parseItems(bannersExtraJSONArray: JSONArray, list: ArrayList<BannerExtraWfModel>) {
            val itemsCount = bannersExtraJSONArray.length()
            for (i in 0 until itemsCount) {
                val bannerExtraItemJSONObject = bannersExtraJSONArray.getJSONObject(i)
                // Entries without an adUnit key are skipped without any log line.
                if (bannerExtraItemJSONObject.has("adUnit")) {
                    val bannerExtraAdUnit = bannerExtraItemJSONObject.getString("adUnit")

                    // The ad unit check runs before the emptiness check. When containsAdUnitId
                    // returns false, only this entry is dropped: the shared selectiveInitBlocked
                    // flag is set to true and the loop moves on to the next entry instead of
                    // abandoning the list.
                    if (!FAdsApplovinMaxHelper.containsAdUnitId(bannerExtraAdUnit)) {
                        AppLogger.log("[Protection of selective init]: FAdsBannerExtraMapper failed to get set from config.")
                        FAdsConfigUtils.selectiveInitBlocked.set(true)
                        continue
                    }

                    // optString gives "" when id is absent, so a missing id and an empty id both
                    // lead to the skip below.
                    val wfExtraId = bannerExtraItemJSONObject.optString("id", "")
                    if (!NullSafeUtils.isNotEmpty(bannerExtraAdUnit) || !NullSafeUtils.isNotEmpty(wfExtraId)) {
                        AppLogger.log("FAdsBannerExtraMapper, error in parsing, adUnit or id is empty")
                        continue
                    }

                    val revenueTimeMultiplier =
                        getRevenueTimeMultiplier(bannerExtraItemJSONObject)
                    parseItem(
                        bannerExtraItemJSONObject,
                        bannerExtraAdUnit,
                        wfExtraId,
                        revenueTimeMultiplier,
                        list
                    )
                }
            }
        }

        /**
         * Convert a single JSON object into the model and add it to the list.
         */
        private fun parseItem(
            bannerExtraItemJSONObject: JSONObject,
            bannerExtraAdUnit: String,
            wfExtraId: String,
            revenueTimeMultiplier: Double,
            list: ArrayList<BannerExtraWfModel>
        ) {
            // Only entries carrying manualDelays produce a model; the others pass the checks above
            // yet add nothing. getJSONObject throws when manualDelays is not an object, and that
            // exception reaches parse's catch, which discards the whole list.
            if (bannerExtraItemJSONObject.has("manualDelays")) {
                val manualDelaysWf =
                    bannerExtraItemJSONObject.getJSONObject("manualDelays")
                val isOn = ManualDelaysMapper.extractIsOn(manualDelaysWf)
                val isDoubleViews: Boolean =
                    ManualDelaysMapper.extractIsDoubleViews(manualDelaysWf)
                val timeForPrecache: Long =
                    ManualDelaysMapper.extractTimeForPrecache(manualDelaysWf)
                val timeToShow: Long =
                    ManualDelaysMapper.extractTimeToShow(manualDelaysWf)
                val timeToWaitResponse =
                    ManualDelaysMapper.extractTimeToWaitResponse(manualDelaysWf)
                val listOfFAdsBannerTimeToShowByNetworks =
                    ManualDelaysMapper.extractTimeForNetworks(manualDelaysWf)
                val model = BannerExtraWfModel(
                    bannerExtraAdUnit,
                    wfExtraId,
                    revenueTimeMultiplier,
                    isOn,
                    isDoubleViews,
                    timeForPrecache,
                    timeToShow,
                    timeToWaitResponse,
                    listOfFAdsBannerTimeToShowByNetworks
                )
                list.add(model)
            }
        }

        /**
         * Pull revenueTimeMultiplier from JSON or default to 1.0.
         */
        @Synchronized
        fun getRevenueTimeMultiplier(bannerExtraItemJSONObject: JSONObject): Double {
            // optDouble falls back to 1.0 when the key is absent or not a number, and a value
            // flagged by isNonPositiveDouble, such as 0 or -2, is also replaced by 1.0.
            // ManualDelaysMapper calls this for the main config too. @Synchronized on a companion
            // function locks the companion object.
            val revenueTimeMultiplier =
                bannerExtraItemJSONObject.optDouble("revenueTimeMultiplier", 1.0)
            return if (TimeConversions.isNonPositiveDouble(revenueTimeMultiplier)) 1.0 else revenueTimeMultiplier
        }

        /**
         * Parsing from json to model; callback gets the result sorted by wfExtraId
         */
        fun parse(callback: BannerConfigReceiver?, configJSON: JSONObject?) {
            try {
                // A config without bannersExtra delivers null, not an empty list, so receivers
                // must handle null.
                if (configJSON != null && configJSON.has("bannersExtra")) {
                    val bannersExtra = configJSON.getJSONArray("bannersExtra")
                    // parse config
                    val list = ArrayList<BannerExtraWfModel>()
                    parseItems(bannersExtra, list)
                    // An array whose entries are all skipped still delivers an empty, non-null
                    // list.
                    deliverResult(callback, list)
                } else {
                    deliverResult(callback, null)
                }
            } catch (e: Exception) {
                // Any exception from parseItems, for example a non-object array element, throws
                // away the entries already parsed and delivers null.
                deliverResult(callback, null)
                AppLogger.log("FAdsBannerExtraMapper, error in parsing: %s", e.localizedMessage)
            }
        }

        /**
         * Sort config by lexicography wfExtraId
         * Callback gets result
         */
        private fun deliverResult(cb: BannerConfigReceiver?, list: ArrayList<BannerExtraWfModel>?) {
            // listExtras stays null only when null is passed in; every non-null list, even an
            // empty one, is copied into a CopyOnWriteArrayList.
            var listExtras: CopyOnWriteArrayList<BannerExtraWfModel?>? = null
            if (list != null) {
                if (list.size > 1) {
                    // The sort is in place and uses plain string order, so ids "b", "a2" and "a10"
                    // come out as "a10", "a2", "b", because '1' sorts before '2'.
                    list.sortWith(BannerExtraComparator())
                }
                listExtras = CopyOnWriteArrayList(list)
            }
            // With a null callback the parsed result is simply dropped.
            cb?.setBannerExtras(listExtras)
        }

        /**
         * Comparator is used when sorting extras by wfExtraId
         */
        private class BannerExtraComparator : Comparator<BannerExtraWfModel> {
            override fun compare(o1: BannerExtraWfModel, o2: BannerExtraWfModel): Int {
                // compareValues on two Strings uses their natural, case-sensitive order, so
                // uppercase ids sort before lowercase ones.
                return compareValues(o1.wfExtraId, o2.wfExtraId)
            }
        }
    }
}
