/*
 * LTV variant of the user-value reporter, with its own storage keys and step and threshold taken
 * from the LTV fields of FAdsParams. sendEvent copies the impression data, adds step and
 * threshold, and reports it through the general UI Handler as an important "ad_user_value" event.
 * Unlike the Adjust variant, it applies no limit on time since install.
 */
package com.almedex.applovinmax

import java.util.HashMap

class FadsUserLtvReporting(
    private val taskExecutor: FadsTaskExecutor,
    systemStorage: FadsSystemStorage,
    private val fAdsParams: FAdsParams
) : FadsUserReporting(taskExecutor, systemStorage, fAdsParams, "LTV") {

    override val KEY_USER_VALUE_ON_DISK = "fads_ltv_user_value"
    override val KEY_LAST_THRESHOLD_VALUE = "fads_last_threshold_value"
    override val KEY_THRESHOLD_ACHIEVED = "fads_is_threshold_achieved"
    override val KEY_LAST_SEND_THRESHOLD_VALUE = "fads_last_send_threshold_value"
    override val KEY_LENGTH = 5

    override fun sendEvent(fAdsParams: FAdsParams, mapFromImpressionData: HashMap<String, String>) {
        if (checkIfThresholdExists()) {
            FAdsUtils.writeLogs("Calculating LTV, try to sendEvent: $mapFromImpressionData")
            saveFlagIfFirstEventSent()
            taskExecutor.runOnUiThread {
                trySafety {
                    // The data is copied so that adding step and threshold leaves the caller's map
                    // unchanged.
                    val isLtvEvent = HashMap<String, String>()
                    isLtvEvent.putAll(mapFromImpressionData)
                    // step and threshold are getters, so they are read when this task runs on the
                    // UI thread, not when sendEvent was called.
                    isLtvEvent["step"] = step.toBigDecimal().toString()
                    isLtvEvent["threshold"] = threshold.toBigDecimal().toString()
                    fAdsListener?.FAdsEvent("ad_user_value", isLtvEvent, EventLevel.IMPORTANT.level())
                }
            }
        } else {
            FAdsUtils.writeLogs("Calculating LTV, an event error, empty ltv params in the config!")
        }
    }

    override val step get() = fAdsParams.ltvStep
    override val threshold get() = fAdsParams.ltvThreshold
}
