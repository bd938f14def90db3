/*
 * Forwards ad revenue to an Adjust reporting callback once the base threshold reporter's
 * isThresholdExists check passes, but only while the install is at most eight days old. The base
 * class drives it through the overridden hooks. Step and threshold come from the Adjust fields of
 * the shared FAdsParams, and the four key strings differ from the LTV reporters' keys. sendReport
 * marks the report synced and then asks the day counter for the day count. It copies the
 * impression map and passes its "value" entry as a Double, with fixed "MAX", "adunit" and
 * "placement" labels.
 */
package fads.reporting

import ads.reporting.DayCounter
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.KeyValueStore
import com.lanbezo.applovinmax.TaskScheduler
import logging.AppLogger
import java.util.HashMap

class AdjustReporter(
    taskExecutor: TaskScheduler,
    systemStorage: KeyValueStore,
    fAdsCountDaysFromInstallUseCase: DayCounter,
    fAdsParams: FAdsParams
) : AbstractThresholdReporter(
    taskExecutor, systemStorage, fAdsParams,
    "Adjust"
) {
    private val adjustTaskExecutor: TaskScheduler = taskExecutor
    private val countDaysUseCase = fAdsCountDaysFromInstallUseCase
    private val adjustParams: FAdsParams = fAdsParams
    private var enabled: Boolean = false

    // Adjust revenue is only reported during the first days after install.
    private fun isWithinDayLimit(days: Int): Boolean = days <= dayLimit

    override fun isReportingEnabled(): Boolean = enabled
    override fun getStepSize(): Double = adjustParams.adjustStep
    override fun getConfigThreshold(): Double = adjustParams.adjustThreshold

    override fun sendReport(fAdsParams: FAdsParams, mapFromImpressionData: HashMap<String, String>) {
        if (isThresholdExists()) {
            AppLogger.log(
                "Calculating Adjust, try to sendEvent on client: %s %s %s %s %s ",
                "Revenue:  ", mapFromImpressionData["value"] ?: "",
                "Network: MAX, ", "AdUnit: adunit, ", "Placement: placement"
            )
            // Marked before the day check, so an install past the limit is still marked synced
            // even though nothing is reported.
            markSynced()
            val days = countDaysUseCase.getDayCount()
            // The limit is 8 and the check is inclusive: a count of 8 reports, while 9 logs and
            // skips.
            if (isWithinDayLimit(days)) {
                // Copy so that reading here never touches the caller's map.
                val values = HashMap<String, String>().apply { putAll(mapFromImpressionData) }
                try {
                    val revenue = values["value"]
                    if (revenue != null) {
                        getListener()?.FAdsAdjustReporting(revenue.toDouble(), "MAX", "adunit", "placement")
                    }
                } catch (e: Exception) {
                    AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
                } catch (e: NoSuchMethodError) {
                    AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
                } catch (e: NoSuchFieldError) {
                    AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
                } catch (e: NoClassDefFoundError) {
                    AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
                }
            } else {
                AppLogger.log("Calculating Adjust. %s ", "More then 8 days have passed since the first launch")
            }
        } else AppLogger.log("Calculating Adjust, an event error, empty adjust params in the config!")
    }

    override fun getRevenueKey(): String = "fads_adjust_user_value"
    override fun getThresholdKey(): String = "fads_adjust_last_threshold_value"
    override fun getStepKey(): String = "fads_adjust_last_send_threshold_value"
    override fun getSyncKey(): String = "fads_adjust_is_threshold_achieved"
    private val dayLimit: Long
        get() = 8L
    override fun getDecimalScale(): Int = 5
}
