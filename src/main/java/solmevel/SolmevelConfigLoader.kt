/*
 * Turns a JSON config into a SolmevelDataModel and reports it through a callback. parse reads the
 * "habr" object and reports null when that object is missing, its key is empty or it is not
 * switched on. Otherwise it fills the model, using the private readers for mode numbers, string
 * lists and creative ids. Any exception during this work is logged and also reported as a null
 * result, so callers only ever see a model or null.
 */
package solmevel

import com.lanbezo.applovinmax.SolmevelDataCallback
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import android.text.TextUtils

class SolmevelConfigLoader {

    companion object Parser {
        private fun readModeType(
            name: String,
            json: JSONObject
        ): Int? {
            if (!json.has(name)) {
                return null
            }
            val section = json.optJSONObject(name)
                ?: return null
            // -1 stands for a missing or non-numeric mode; for example, {"mode":3} gives 3, which
            // isInvalidMode rejects, so the result is null.
            val mode = section.optInt("mode", -1)
            return if (isInvalidMode(mode)) {
                null
            } else Integer.valueOf(mode)
        }

        // Only modes 1 and 2 are supported.
        private fun isInvalidMode(i: Int): Boolean {
            return i == -1 || !(i == 1 || i == 2)
        }

        private fun readStringList(array: JSONArray): List<String> {
            val length = array.length()
            val list = ArrayList<String>(length)
            for (i in 0 until length) {
                // Missing entries become "" and null ones "null" (Android's optString), so the
                // list keeps the array's length and order.
                list.add(array.optString(i, ""))
            }
            return list
        }

        /**
         * The ids go into a set, so duplicates collapse to one entry; a missing "cretId" array
         * gives an empty set.
         */
        private fun readCreativeIds(json: JSONObject): Set<String?> {
            var array = json.optJSONArray("cretId")
            var ids: HashSet<String>? = null
            if (array != null) {
                ids = HashSet<String>()
                val length = array.length()
                for (i in 0 until length) {
                    ids.add(array.optString(i, ""))
                }
            }
            return if (ids != null) ids else HashSet()
        }

        fun parse(
            json: JSONObject?,
            callback: SolmevelDataCallback?
        ) {
            try {
                val config = json?.optJSONObject("habr")
                if (config == null) {
                    callback?.onConfigParsed(null)
                    return
                }
                // optString returns an empty string when "key" is absent, and TextUtils.isEmpty
                // then rejects it.
                val key = config.optString("key")
                // Only the value 1 counts as on; 0, 2 or a missing field all disable the config.
                val isOn = config.optInt("isOn") == 1
                if (TextUtils.isEmpty(key) || !isOn) {
                    callback?.onConfigParsed(null)
                    return
                }
                // Boolean flags use the same "equals 1" rule. The time limits and retry become 0
                // when absent, and each mode is null unless it is 1 or 2.
                val model = SolmevelDataModel(
                    isOn,
                    key,
                    config.optInt("dbg") == 1,
                    readModeType("banner", config),
                    readModeType("interstitial", config),
                    readModeType("rewarded", config),
                    config.optJSONArray("blckByNet")?.let {
                        // A missing "blckByNet" array gives an empty list rather than null.
                        readStringList(
                            it
                        )
                    } ?: emptyList(),
                    config.optInt("intTimeLim", 0), 
                    config.optInt("rwdTimeLim", 0), 
                    config.optInt("mute") == 1, 
                    readCreativeIds(config),
                    config.optInt("isBlckAll") == 1, 
                    config.optInt("retry")
                )
                callback?.onConfigParsed(model)
            } catch (e: Exception) {
                // Exceptions thrown by the callback inside the try also land here, and the
                // callback is then called again with null.
                AppLogger.log("FAdsAppSolmevel:  - Error parsing data: ${e.localizedMessage}")
                callback?.onConfigParsed(null)
            }
        }
    }
}
