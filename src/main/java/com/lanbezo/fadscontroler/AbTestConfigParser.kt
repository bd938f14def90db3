/*
 * Reads an A/B-test settings object out of a JSON config string and answers a few questions about
 * it. getAdsAbObject finds the "adsab" object, first stepping into an optional "ads" wrapper, then
 * preferring an "android" child over the top level. The public getters read the version, the force
 * flag and the group name from that object, and fall back to defaults when the key or the object
 * is missing. Text that is not valid JSON makes JSONObject throw, and no method here catches it.
 */
package com.lanbezo.fadscontroler

import androidx.annotation.VisibleForTesting
import org.json.JSONObject

class AbTestConfigParser {
    companion object {

        /**
         * A null config, no "adsab" object or no "version" key all give 3. For example,
         * {"ads":{"adsab":{"version":2}}} gives 2.
         */
        fun getConfigVersion (config: String?) = getAdsAbObject(config = config)?.takeIf {
            it.has("version")
        }?.getInt("version") ?: 3

        /**
         * True only when "isForce" exists and holds the integer 1.
         */
        fun isForceEnabled(config: String): Boolean = getAdsAbObject(
            config = config
        )?.let {
            it.has("isForce") && it.getInt("isForce") == 1
        } ?: false

        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        @Synchronized
        fun getAdsAbObject(config: String?): JSONObject? {
            return config?.let { jsonConfig ->
                val json = JSONObject(jsonConfig).let { root ->
                    root.takeIf {
                        it.has("ads")
                    }?.run {
                        getJSONObject("ads")
                    } ?: root
                }
                // If "android" exists but has no "adsab", the elvis below still falls through to a
                // top-level "adsab"; only when neither exists is the result null.
                json.takeIf {
                    it.has("android")
                }?.run {
                    getJSONObject("android").takeIf {
                        it.has("adsab")
                    }?.run {
                        getJSONObject("adsab")
                    }
                } ?: json.takeIf {
                    it.has("adsab")
                }?.run {
                    getJSONObject("adsab")
                }

            }
        }

        /**
         * "ab_group_name" wins over "abGroupName"; when neither key is there, or there is no adsab
         * object, the result is "" rather than null.
         */
        fun getAbGroupName(config: String?): String? {
            val adsAb = getAdsAbObject(config = config)
            return adsAb?.takeIf {
                return@takeIf it.has("ab_group_name")
            }?.run {
                getString("ab_group_name")
            } ?: adsAb?.takeIf {
                return@takeIf it.has("abGroupName")
            }?.run {
                getString("abGroupName")
            } ?: ""
        }
    }
}
