/*
 * Sends the "ad_user_value" event with the LTV step and threshold attached, whenever the base
 * isThresholdExists check passes. It follows the same path as the LTV_2 reporter but reads ltvStep
 * and ltvThreshold from the shared FAdsParams. Reporting is always enabled.
 */
package fads.reporting

import android.annotation.SuppressLint
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.KeyValueStore
import com.lanbezo.applovinmax.TaskScheduler
import logging.AppLogger
import java.math.BigDecimal
import java.util.HashMap

class LtvReporter(
    taskExecutor: TaskScheduler,
    systemStorage: KeyValueStore,
    fAdsParams: FAdsParams
) : AbstractThresholdReporter(
    taskExecutor, systemStorage, fAdsParams,
    "LTV"
) {
    private val ltvTaskExecutor: TaskScheduler = taskExecutor
    private val ltvParams: FAdsParams = fAdsParams
    private val enabled = true

    override fun isReportingEnabled(): Boolean = enabled
    override fun getStepSize(): Double = ltvParams.ltvStep
    override fun getConfigThreshold(): Double = ltvParams.ltvThreshold

    @SuppressLint("VisibleForTests")
    override fun sendReport(
        fAdsParams: FAdsParams,
        mapFromImpressionData: HashMap<String, String>
    ) {
        if (isThresholdExists()) {
            // Works on a copy, so the added fields and the putMediation call never alter the
            // caller's map.
            val values = HashMap<String, String>().apply { putAll(mapFromImpressionData) }
            AppLogger.log("Calculating LTV, try to sendEvent: %s ", mapFromImpressionData)
            // Set before the try, so a failed send still leaves the report marked synced.
            markSynced()
            try {
                // For example, an ltvStep of 0.5 and an ltvThreshold of 2.0 become "0.5" and "2.0"
                // in the event map.
                values["step"] = BigDecimal.valueOf(getStepSize()).toString()
                values["threshold"] = BigDecimal.valueOf(getConfigThreshold()).toString()

                FAdsConfigUtils.putMediation(values)
                getListener()?.FAdsEvent(
                    "ad_user_value",
                    values,
                    FAdsEventLevel.DEFAULT.level
                )
            } catch (e: Exception) {
                // Each branch only logs. The three Error types need separate catches because the
                // Exception branch does not cover them.
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            } catch (e: NoSuchMethodError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            } catch (e: NoSuchFieldError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            } catch (e: NoClassDefFoundError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            }
        } else {
            AppLogger.log("Calculating LTV, an event error, empty ltv params in the config!")
        }
    }

    /**
     * Only the revenue key includes "ltv". The other three use a bare "fads_" prefix, which still
     * keeps them distinct from the LTV_2 and Adjust keys.
     */
    override fun getRevenueKey(): String = "fads_ltv_user_value"
    override fun getThresholdKey(): String = "fads_last_threshold_value"
    override fun getStepKey(): String = "fads_last_send_threshold_value"
    override fun getSyncKey(): String = "fads_is_threshold_achieved"
    override fun getDecimalScale(): Int = 5
}
