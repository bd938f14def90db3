/*
 * Reads the LTV, LTV_2 and Adjust reporting blocks out of JSON config and writes each type's
 * threshold, step and enabled flag into a caller-supplied FAdsParams in place. loadParams handles
 * the three types in a fixed order. For each, pickReportingObject chooses the block,
 * applyThreshold sets the threshold and turns on the type's enabled flag, and applyStep sets the
 * step. A missing block or field only logs and leaves the value already in FAdsParams untouched.
 * Any exception stops the remaining types and is logged rather than thrown.
 */
package fads.reporting

import com.lanbezo.applovinmax.FAdsParams
import logging.AppLogger
import org.json.JSONObject

class FAdsParamsLoader {

    /**
     * Selects both the JSON key in pickReportingObject and which FAdsParams fields applyStep and
     * applyThreshold write.
     */
    private enum class ReportingType {
        LTV, LTV_2, ADJUST
    }

    companion object {

        // Takes the reporting block from the platform config, else from the full config.
        private fun pickReportingObject(
            primary: JSONObject,
            fallback: JSONObject,
            type: ReportingType
        ): JSONObject {
            val key = when (type) {
                ReportingType.LTV -> "ltv_reporting"
                ReportingType.ADJUST -> "adjustReporting"
                ReportingType.LTV_2 -> "ltv_reporting_2"
            }
            // The platform config wins when both objects have the key. getJSONObject throws
            // JSONException if the value is not an object, and loadParams catches it. When neither
            // has the key, the empty object makes both apply functions log and write nothing.
            return when {
                primary.has(key) -> primary.getJSONObject(key)
                fallback.has(key) -> fallback.getJSONObject(key)
                else -> JSONObject("{}")
            }
        }

        private fun applyStep(
            config: JSONObject,
            type: ReportingType,
            fAdsParams: FAdsParams
        ) {
            if (config.has("step")) {
                // optDouble yields a number or numeric string as a Double, else the
                // NEGATIVE_INFINITY sentinel. For example, {"step": 0.25} sets the step to 0.25.
                val optDbl =
                    config.optDouble("step", Double.NEGATIVE_INFINITY)
                if (optDbl != Double.NEGATIVE_INFINITY) {
                    when (type) {
                        ReportingType.LTV -> fAdsParams.ltvStep = optDbl
                        ReportingType.ADJUST -> fAdsParams.adjustStep = optDbl
                        ReportingType.LTV_2 -> fAdsParams.ltv2Step = optDbl
                    }
                } else {
                    // Reached only for a value optDouble could not convert. getLong then throws
                    // JSONException, which ends loadParams at this point.
                    when (type) {
                        ReportingType.LTV -> fAdsParams.ltvStep =
                            config.getLong("step").toDouble()

                        ReportingType.ADJUST -> fAdsParams.adjustStep =
                            config.getLong("step").toDouble()

                        ReportingType.LTV_2 -> fAdsParams.ltv2Step =
                            config.getLong("step").toDouble()
                    }
                }
            } else {
                AppLogger.log("Fads params, step value is empty for " + type.name)
            }
        }

        private fun applyThreshold(
            config: JSONObject,
            type: ReportingType,
            fAdsParams: FAdsParams
        ) {
            if (config.has("threshold")) {
                val optDbl =
                    config.optDouble("threshold", Double.NEGATIVE_INFINITY)
                if (optDbl != Double.NEGATIVE_INFINITY) {
                    when (type) {
                        ReportingType.LTV -> fAdsParams.ltvThreshold = optDbl
                        ReportingType.ADJUST -> fAdsParams.adjustThreshold = optDbl
                        ReportingType.LTV_2 -> fAdsParams.ltv2Threshold = optDbl
                    }
                } else {
                    when (type) {
                        ReportingType.LTV -> fAdsParams.ltvThreshold =
                            config.getLong("threshold").toDouble()

                        ReportingType.ADJUST -> fAdsParams.adjustThreshold =
                            config.getLong("threshold").toDouble()

                        ReportingType.LTV_2 -> fAdsParams.ltv2Threshold =
                            config.getLong("threshold").toDouble()
                    }
                }
                // Only a present threshold enables a type. A block holding just "step" sets the
                // step but leaves the enabled flag as it was.
                when (type) {
                    ReportingType.LTV -> fAdsParams.ltvEnabled = true
                    ReportingType.ADJUST -> fAdsParams.adjustEnabled = true
                    ReportingType.LTV_2 -> fAdsParams.ltv2Enabled = true
                }
            } else {
                AppLogger.log("Fads params, threshold value is empty for " + type.name)
            }
        }

        /**
         * Lives in the companion object, so it is called on the class without an instance. The
         * passed FAdsParams is its only output.
         */
        fun loadParams(
            configAndroid: JSONObject,
            fullJsonObject: JSONObject,
            fAdsParams: FAdsParams
        ) {
            try {
                // Threshold goes before step within a type, and LTV, LTV_2 and ADJUST run in that
                // order. An exception in one therefore skips every later one.
                val ltvObj = pickReportingObject(configAndroid, fullJsonObject, ReportingType.LTV)
                applyThreshold(ltvObj, ReportingType.LTV, fAdsParams)
                applyStep(ltvObj, ReportingType.LTV, fAdsParams)

                val ltv2Obj = pickReportingObject(configAndroid, fullJsonObject, ReportingType.LTV_2)
                applyThreshold(ltv2Obj, ReportingType.LTV_2, fAdsParams)
                applyStep(ltv2Obj, ReportingType.LTV_2, fAdsParams)

                val adjObj = pickReportingObject(configAndroid, fullJsonObject, ReportingType.ADJUST)
                applyThreshold(adjObj, ReportingType.ADJUST, fAdsParams)
                applyStep(adjObj, ReportingType.ADJUST, fAdsParams)

                // Logs the final values, including values left from before when the config
                // supplied none.
                AppLogger.log(
                    "Fads params, ltv threshold value is: %s ",
                    fAdsParams.ltvThreshold
                )
                AppLogger.log("Fads params, ltv step value is: %s ", fAdsParams.ltvStep)
                AppLogger.log(
                    "Fads params, ltv_2 threshold value is: %s ",
                    fAdsParams.ltv2Threshold
                )
                AppLogger.log(
                    "Fads params, ltv_2 step value is: %s ",
                    fAdsParams.ltv2Step
                )
                AppLogger.log(
                    "Fads params, adjust threshold value is: %s ",
                    fAdsParams.adjustThreshold
                )
                AppLogger.log(
                    "Fads params, adjust step value is: %s ",
                    fAdsParams.adjustStep
                )
            } catch (e: Exception) {
                // Only logs. Types applied before the failure keep their new values, and later
                // ones keep their old ones.
                AppLogger.log(
                    "Fads params, step/threshold error: %s ",
                    e.localizedMessage
                )
            }
        }
    }

}
