/*
 * Adjust variant of the user-value reporter: it supplies its own storage keys and reads step and
 * threshold from the Adjust fields of FAdsParams. sendEvent passes an impression's revenue to the
 * listener's Adjust callback through the general UI Handler. It does so only when a threshold is
 * configured and no more than eight days have elapsed since the stored install time.
 */
package com.almedex.applovinmax

import android.annotation.SuppressLint
import java.util.HashMap
import java.util.concurrent.TimeUnit

class FadsUserAdjustReporting(
    private val taskExecutor: FadsTaskExecutor,
    private val systemStorage: FadsSystemStorage,
    private val fAdsParams: FAdsParams
) : FadsUserReporting(taskExecutor, systemStorage, fAdsParams, "Adjust") {

    override val KEY_USER_VALUE_ON_DISK = "fads_adjust_user_value"
    override val KEY_LAST_THRESHOLD_VALUE = "fads_adjust_last_threshold_value"
    override val KEY_THRESHOLD_ACHIEVED = "fads_adjust_is_threshold_achieved"
    override val KEY_LAST_SEND_THRESHOLD_VALUE = "fads_adjust_last_send_threshold_value"
    override val KEY_LENGTH = 5

    override fun sendEvent(fAdsParams: FAdsParams, mapFromImpressionData: HashMap<String, String>) {
        if (checkIfThresholdExists()) {
            // The network, ad unit and placement in this log line and in the callback below are
            // fixed strings, not values from the impression.
            FAdsUtils.writeLogs("Calculating Adjust, try to sendEvent on client: Revenue: ${mapFromImpressionData["value"]}, Network: MAX, AdUnit: adunit, Placement: placement")
            // Called before the eight-day check, so it runs even when that check then skips the
            // event.
            saveFlagIfFirstEventSent()
            if (checkNeedSendEvent(systemStorage)) {
                taskExecutor.runOnUiThread {
                    trySafety {
                        mapFromImpressionData["value"]?.let { revenue ->
                            fAdsListener?.FAdsAdjustReporting(
                                revenue.toDouble(),
                                "MAX",
                                "adunit",
                                "placement"
                            )
                        }
                    }
                }
            } else {
                FAdsUtils.writeLogs("Calculating Adjust. More then 8 days have passed since the first launch")
            }
        } else {
            FAdsUtils.writeLogs("Calculating Adjust, an event error, empty adjust params in the config!")
        }
    }

    @SuppressLint("SystemCurrentTimeMillis")
    private fun checkNeedSendEvent(fadsSystemStorage: FadsSystemStorage): Boolean {
        val installTs = fadsSystemStorage.getLong("install_app_ts")
        val currentTs = System.currentTimeMillis()
        // The window includes exactly eight days and rejects an install time equal to or later
        // than now. For example, an install three days ago gives 259,200,000 ms, which is within
        // 691,200,000 ms, so the result is true.
        return (currentTs - installTs <= maxTimeAllowed) && (currentTs > installTs)
    }

    /**
     * Recomputed on each read; eight days is 691,200,000 ms.
     */
    private val maxTimeAllowed
        get() = TimeUnit.DAYS.toMillis(8)

    override val step get() = fAdsParams.adjustStep
    override val threshold get() = fAdsParams.adjustThreshold
}
