/*
 * Reads the LTV, LTV_2 and Adjust reporting sections of a JSON config and writes each section's
 * threshold and step into FAdsParams fields, which LtvReporter and Ltv2Reporter read back.
 * parseConfigs handles the three types in a fixed order. For each type, selectReportingJson picks
 * the section, applyThreshold stores the threshold and sets that type's flag, and applyStep stores
 * the step. The six resulting values are logged at the end. Any exception stops the remaining
 * steps and is only logged.
 */
package com.lanbezo.admobmediation.reporting

import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsUtils
import org.json.JSONObject

/**
 * The private constructor allows no instances, so callers go through the companion, as in
 * ReportingParams.parseConfigs(...).
 */
class ReportingParams private constructor() {

    companion object ParamsParser {
        private enum class ReportingType {
            LTV, LTV_2, ADJUST
        }

        /** Apply threshold value  */
        private fun applyThreshold(
            configReporting: JSONObject, type: ReportingType, fAdsParams: FAdsParams
        ) {
            // A missing key leaves the target field and the flag unchanged and only writes a log
            // line.
            if (configReporting.has(THRESHOLD_KEY)) {
                // optDouble also converts numeric strings, so "0.5" and 0.5 both give 0.5. A value
                // it cannot read returns the NEGATIVE_INFINITY marker, which valid JSON cannot
                // hold.
                val value =
                    configReporting.optDouble(THRESHOLD_KEY, Double.NEGATIVE_INFINITY)
                if (value != Double.NEGATIVE_INFINITY) {
                    // The LTV threshold goes to waterfallTimeout and the LTV_2 threshold to
                    // interstitialRetryDelay, the fields the two reporters read as their
                    // threshold.
                    when (type) {
                        ReportingType.LTV -> fAdsParams.waterfallTimeout = value
                        ReportingType.ADJUST -> fAdsParams.bannerLoadTimeout = value
                        ReportingType.LTV_2 -> fAdsParams.interstitialRetryDelay = value
                    }
                } else {

                    // This branch runs when optDouble could not read a number. getLong then throws
                    // JSONException for such a value, and parseConfigs catches it, which skips the
                    // flag below and all later sections.
                    when(type) {
                        ReportingType.LTV -> {
                            fAdsParams.waterfallTimeout =
                                configReporting.getLong(THRESHOLD_KEY).toDouble()
                        }
                        ReportingType.ADJUST -> {
                            fAdsParams.bannerLoadTimeout =
                                configReporting.getLong(THRESHOLD_KEY).toDouble()
                        }
                        ReportingType.LTV_2 -> {
                            fAdsParams.interstitialRetryDelay =
                                configReporting.getLong(THRESHOLD_KEY).toDouble()
                        }
                    }

                }

                // The flag is reached only after a value was stored, so it is never set for a
                // missing or failing threshold. For example, {"threshold": 2} under ltv_reporting
                // sets waterfallTimeout to 2.0 and isLtvReportingEnabled to true.
                when(type) {
                    ReportingType.LTV -> fAdsParams.isLtvReportingEnabled = true
                    ReportingType.ADJUST -> fAdsParams.isRewardedFallback = true
                    ReportingType.LTV_2 -> fAdsParams.isConsentRequired = true
                }
            } else {
                FAdsUtils.log("Fads params, threshold value is empty for $type")
            }
        }

        /**
         * The section is taken whole, not merged: if configAndroid has the key, fullJson's section
         * is ignored even when it holds keys that configAndroid lacks. getJSONObject throws
         * JSONException when the key exists but is not an object.
         */
        private fun selectReportingJson(config: JSONObject, fullJson: JSONObject, type: ReportingType): JSONObject {
            // Select the appropriate JSON object based on type
            val jsonKey = when (type) {
                ReportingType.LTV -> LTV_REPORTING_KEY
                ReportingType.ADJUST -> ADJUST_REPORTING_KEY
                ReportingType.LTV_2 -> LTV_2_REPORTING_KEY
            }

            // An empty result makes applyThreshold and applyStep only log that the value is empty.
            return if (config.has(jsonKey)) {
                config.getJSONObject(jsonKey)
            } else if (fullJson.has(jsonKey)) {
                fullJson.getJSONObject(jsonKey)
            } else {
                // Neither object has the section: use an empty one
                JSONObject("{}")

            }
        }

        fun parseConfigs(
            configAndroid: JSONObject,
            fullJsonObject: JSONObject,
            fAdsParams: FAdsParams
        ) {
            // One try covers all three types, so an error in the LTV section leaves LTV_2 and
            // Adjust at their earlier values.
            try {
                val ltvJson = selectReportingJson(
                    config = configAndroid,
                    fullJson = fullJsonObject,
                    type = ReportingType.LTV
                )
                applyThreshold(
                    configReporting = ltvJson,
                    type = ReportingType.LTV,
                    fAdsParams = fAdsParams
                )
                applyStep(
                    configReporting = ltvJson,
                    type = ReportingType.LTV,
                    fAdsParams = fAdsParams
                )

                val ltv2Json = selectReportingJson(
                    config = configAndroid,
                    fullJson = fullJsonObject,
                    type = ReportingType.LTV_2
                )
                applyThreshold(
                    configReporting = ltv2Json,
                    type = ReportingType.LTV_2,
                    fAdsParams = fAdsParams
                )
                applyStep(
                    configReporting = ltv2Json,
                    type = ReportingType.LTV_2,
                    fAdsParams = fAdsParams
                )

                val adjustJson = selectReportingJson(
                    config = configAndroid,
                    fullJson = fullJsonObject,
                    type = ReportingType.ADJUST
                )
                applyThreshold(
                    configReporting = adjustJson,
                    type = ReportingType.ADJUST,
                    fAdsParams = fAdsParams
                )
                applyStep(
                    configReporting = adjustJson,
                    type = ReportingType.ADJUST,
                    fAdsParams = fAdsParams
                )

                // These lines log the stored fields, so a type that is absent from the config
                // prints whatever the field held before this call.
                FAdsUtils.log(
                    "Fads params, ltv threshold value is: ${fAdsParams.waterfallTimeout}"
                )
                FAdsUtils.log(
                    "Fads params, ltv step value is: ${fAdsParams.bannerRetryDelay}"
                )
                FAdsUtils.log(
                    "Fads params, ltv_2 threshold value is: ${fAdsParams.interstitialRetryDelay}"
                )
                FAdsUtils.log(
                    "Fads params, ltv_2 step value is: ${fAdsParams.rewardedRetryDelay}"
                )
                FAdsUtils.log(
                    "Fads params, adjust threshold value is: ${fAdsParams.bannerLoadTimeout}"
                )
                FAdsUtils.log(
                    "Fads params, adjust step value is: ${fAdsParams.rewardedLoadTimeout}"
                )
            } catch (e: Exception) {
                FAdsUtils.log(
                    "Fads params, step/threshold error: ${e.localizedMessage}"
                )
            }
        }

        /** Apply step value  */
        private fun applyStep(configReporting: JSONObject, type: ReportingType, fAdsParams: FAdsParams) {

            // This follows the same reading rules as applyThreshold, but applyStep never sets a
            // flag. With no step key, the field keeps its earlier value.
            if (configReporting.has(STEP_KEY)) {
                val value = configReporting.optDouble(STEP_KEY, Double.NEGATIVE_INFINITY)
                if (value != Double.NEGATIVE_INFINITY) {

                    // The LTV step goes to bannerRetryDelay, Adjust to rewardedLoadTimeout and
                    // LTV_2 to rewardedRetryDelay. LtvReporter reads the first of these and
                    // Ltv2Reporter the third as their step.
                    when (type) {
                        ReportingType.LTV -> fAdsParams.bannerRetryDelay = value
                        ReportingType.ADJUST -> fAdsParams.rewardedLoadTimeout = value
                        ReportingType.LTV_2 -> fAdsParams.rewardedRetryDelay = value
                    }
                } else {

                    when (type) {
                        ReportingType.LTV -> {
                            fAdsParams.bannerRetryDelay =
                                configReporting.getLong(STEP_KEY).toDouble()
                        }
                        ReportingType.ADJUST -> {
                            fAdsParams.rewardedLoadTimeout =
                                configReporting.getLong(STEP_KEY).toDouble()
                        }
                        ReportingType.LTV_2 -> {
                            fAdsParams.rewardedRetryDelay =
                                configReporting.getLong(STEP_KEY).toDouble()
                        }
                    }
                }
            } else {
                FAdsUtils.log(
                    "Fads params, step value is empty for $type"
                )
            }
        }

        /**
         * THRESHOLD_KEY and STEP_KEY name fields inside each section. The three keys below name
         * the sections themselves and are looked up in both config objects.
         */
        private const val THRESHOLD_KEY = "threshold"
        private const val STEP_KEY = "step"

        private const val ADJUST_REPORTING_KEY = "adjustReporting"
        private const val LTV_REPORTING_KEY = "ltv_reporting"
        private const val LTV_2_REPORTING_KEY = "ltv_reporting_2"
    }
}
