/*
 * Sends the "ad_user_value_2" event through the base reporter's listener whenever the base
 * isThresholdExists check passes; reporting is always enabled. Step and threshold come from the
 * LTV_2 fields of the shared FAdsParams, which FAdsParamsLoader fills. They are added as strings
 * to a copy of the impression map before FAdsConfigUtils.putMediation and the listener call.
 * getCurrentValue exposes the base class's saved revenue to callers.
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

class Ltv2Reporter(
    taskExecutor: TaskScheduler,
    systemStorage: KeyValueStore,
    fAdsParams: FAdsParams
) : AbstractThresholdReporter(
    taskExecutor,
    systemStorage,
    fAdsParams,
    "LTV_2"
) {

    private val ltv2TaskExecutor: TaskScheduler = taskExecutor
    private val ltv2Params: FAdsParams = fAdsParams

    private val enabled = true

    override fun isReportingEnabled(): Boolean = enabled

    fun getCurrentValue(): Double = getSavedRevenue()
    override fun getConfigThreshold(): Double = ltv2Params.ltv2Threshold
    override fun getStepSize(): Double = ltv2Params.ltv2Step

    @SuppressLint("VisibleForTests")
    override fun sendReport(fAdsParams: FAdsParams, mapFromImpressionData: HashMap<String, String>) {

        if (isThresholdExists()) {
            // The step, threshold and putMediation call all act on this copy, so the caller's map
            // stays as it was logged.
            val values = HashMap<String, String>().apply { putAll(mapFromImpressionData) }
            AppLogger.log("Calculating LTV_2, try to sendEvent: %s ", mapFromImpressionData)
            // Marked synced before the try, so the mark stays even if building or sending the
            // event throws.
            markSynced()
            try {
                // BigDecimal.valueOf goes through Double.toString. A step of 0.1 is therefore sent
                // as "0.1", not the long binary expansion that new BigDecimal(0.1) would print.
                values["step"] = BigDecimal.valueOf(getStepSize()).toString()
                values["threshold"] = BigDecimal.valueOf(getConfigThreshold()).toString()

                FAdsConfigUtils.putMediation(values)
                getListener()?.FAdsEvent(
                    "ad_user_value_2",
                    values,
                    FAdsEventLevel.DEFAULT.level
                )
            } catch (e: Exception) {
                // Every failure is only logged, including the linkage Errors caught separately
                // because they are not Exceptions. sendReport never throws from here.
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            } catch (e: NoSuchMethodError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            } catch (e: NoSuchFieldError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            } catch (e: NoClassDefFoundError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            }
        } else {
            AppLogger.log("Calculating LTV_2, an event error, empty ltv_2 params in the config!")
        }
    }

    /**
     * These four keys carry an ltv_2 prefix, which keeps them apart from the LTV and Adjust
     * reporters' keys.
     */
    override fun getRevenueKey(): String = "fads_ltv_2_user_value"
    override fun getThresholdKey(): String = "fads_ltv_2_last_threshold_value"
    override fun getStepKey(): String = "fads_ltv_2_last_send_threshold_value"
    override fun getSyncKey(): String = "fads_ltv_2_is_threshold_achieved"
    override fun getDecimalScale(): Int = 5
}
