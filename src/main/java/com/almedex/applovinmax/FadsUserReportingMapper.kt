/*
 * Reads the LTV and Adjust reporting blocks from JSON config into FAdsParams. map looks up each
 * block, first in the platform config and then in the full config, and copies its threshold and
 * step as Doubles. A reporting type is marked enabled when its block has a threshold key. Both
 * blocks are read inside one try, so a JSON error stops the rest of the mapping and is only
 * logged.
 */
package com.almedex.applovinmax

import com.almedex.applovinmax.FAdsUtils.writeLogs
import org.json.JSONException
import org.json.JSONObject

class FadsUserReportingMapper private constructor() {

    private enum class TypeReporting {
        LTV,
        ADJUST
    }

    companion object {

        @Throws(JSONException::class)
        private fun getBlockParams(
            config: JSONObject,
            fullJsonObject: JSONObject,
            typeReporting: TypeReporting
        ): JSONObject {
            val key = when (typeReporting) {
                TypeReporting.LTV -> "ltv_reporting"
                TypeReporting.ADJUST -> "adjustReporting"
            }

            // The platform config takes precedence over the full config; a block missing from both
            // yields an empty object, so the readers below find no keys and only log.
            val jsonObject = if (config.has(key)) {
                config.getJSONObject(key)
            } else {
                if (fullJsonObject.has(key)) {
                    fullJsonObject.getJSONObject(key)
                } else {
                    JSONObject("{}")
                }
            }
            return jsonObject
        }

        @Throws(JSONException::class)
        private fun getParamThresholdFromBlock(
            config: JSONObject,
            typeReporting: TypeReporting,
            fAdsParams: FAdsParams
        ) {
            if (config.has("threshold")) {
                // optDouble returns the NEGATIVE_INFINITY fallback when the value is neither a
                // number nor a numeric string; getLong is then tried, and it throws JSONException
                // if it cannot read a number either, which map catches.
                val thresholdDouble =
                    config.optDouble("threshold", Double.NEGATIVE_INFINITY)
                if (thresholdDouble != Double.NEGATIVE_INFINITY) {
                    when (typeReporting) {
                        TypeReporting.LTV -> fAdsParams.ltvThreshold = thresholdDouble
                        TypeReporting.ADJUST -> fAdsParams.adjustThreshold = thresholdDouble
                    }
                } else {
                    when (typeReporting) {
                        TypeReporting.LTV -> fAdsParams.ltvThreshold =
                            config.getLong("threshold").toDouble()
                        TypeReporting.ADJUST -> fAdsParams.adjustThreshold =
                            config.getLong("threshold").toDouble()
                    }
                }

                // Reporting is enabled whenever the threshold key is present, whatever its value,
                // including -1.0.
                when (typeReporting) {
                    TypeReporting.LTV -> fAdsParams.setIsLtvReportingEnabled(true)
                    TypeReporting.ADJUST -> fAdsParams.setIsAdjustReportingEnabled(true)
                }
            } else {
                // Without a threshold key, the FAdsParams threshold and enabled flag keep whatever
                // values they already had.
                writeLogs("Fads params, threshold value is empty for ${typeReporting.name}")
            }
        }

        @Throws(JSONException::class)
        private fun getParamStepFromBlock(
            config: JSONObject,
            typeReporting: TypeReporting,
            fAdsParams: FAdsParams
        ) {
            // The step is read the same way as the threshold, but a step alone never enables
            // reporting.
            if (config.has("step")) {
                val stepDouble = config.optDouble("step", Double.NEGATIVE_INFINITY)
                if (stepDouble != Double.NEGATIVE_INFINITY) {
                    when (typeReporting) {
                        TypeReporting.LTV -> fAdsParams.ltvStep = stepDouble
                        TypeReporting.ADJUST -> fAdsParams.adjustStep = stepDouble
                    }
                } else {
                    when (typeReporting) {
                        TypeReporting.LTV -> fAdsParams.ltvStep =
                            config.getLong("step").toDouble()
                        TypeReporting.ADJUST -> fAdsParams.adjustStep =
                            config.getLong("step").toDouble()
                    }
                }
            } else {
                writeLogs("Fads params, step value is empty for ${typeReporting.name}")
            }
        }

        /**
         * LTV is read before Adjust, so an exception in the LTV block leaves all Adjust values
         * unchanged, while values already written before the exception stay set.
         */
        fun map(configAndroid: JSONObject, fullJsonObject: JSONObject, fAdsParams: FAdsParams) {
            try {
                val typeReportingLtv = TypeReporting.LTV
                val ltvParamsJson = getBlockParams(configAndroid, fullJsonObject, typeReportingLtv)
                getParamThresholdFromBlock(ltvParamsJson, typeReportingLtv, fAdsParams)
                getParamStepFromBlock(ltvParamsJson, typeReportingLtv, fAdsParams)

                val typeReportingAdjust = TypeReporting.ADJUST
                val adjustParamsJson =
                    getBlockParams(configAndroid, fullJsonObject, typeReportingAdjust)
                getParamThresholdFromBlock(adjustParamsJson, typeReportingAdjust, fAdsParams)
                getParamStepFromBlock(adjustParamsJson, typeReportingAdjust, fAdsParams)
                writeLogs("Fads params, ltv threshold value is: ${fAdsParams.ltvThreshold}")
                writeLogs("Fads params, ltv step value is: ${fAdsParams.ltvStep}")
                writeLogs("Fads params, adjust threshold value is: ${fAdsParams.adjustThreshold}")
                writeLogs("Fads params, adjust step value is: ${fAdsParams.adjustStep}")
            } catch (e: Exception) {
                writeLogs("Fads params, step/threshold error: ${e.localizedMessage}")
            }

        }
    }

}
