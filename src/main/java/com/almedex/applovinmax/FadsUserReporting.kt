/*
 * Accumulates ad impression revenue per user in persistent storage and decides when to dispatch a
 * revenue event. storeRevenue adds each impression's revenue to the stored total on a background
 * thread. getThresholdValue then picks the total that must be reached, and
 * compareUserValueBeforeSend, once it is reached, computes the amount to report, stores the next
 * threshold and the current total, and calls the subclass's sendEvent. Subclasses supply the
 * storage keys, the scale, the step, the threshold and the event itself. All state lives in
 * systemStorage under those keys, so it persists between calls.
 */
package com.almedex.applovinmax

import com.almedex.applovinmax.FAdsUtils.writeLogs
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap

/**
 * main calculations
 */
abstract class FadsUserReporting(
    private val taskExecutor: FadsTaskExecutor,
    private val systemStorage: FadsSystemStorage,
    private val fAdsParams: FAdsParams,
    private val type: String
) {

    protected var fAdsListener: FAdsApplovinMaxListener? = null

    /**
     * Number of decimal places passed to setScale for every stored and reported amount.
     */
    abstract val KEY_LENGTH: Int
    abstract val KEY_THRESHOLD_ACHIEVED: String
    abstract val KEY_USER_VALUE_ON_DISK: String
    abstract val KEY_LAST_THRESHOLD_VALUE: String
    abstract val KEY_LAST_SEND_THRESHOLD_VALUE: String
    /**
     * For step and threshold, -1.0 marks the config entry as absent and only values above zero
     * count as set; zero or other negatives fall under neither check.
     */
    abstract val step: Double
    abstract val threshold: Double

    /**
     * Called from compareUserValueBeforeSend with the impression map whose "value" entry already
     * holds the formatted amount to report.
     */
    abstract fun sendEvent(fAdsParams: FAdsParams, mapFromImpressionData: HashMap<String, String>)

    /**
     * check threshold value in config
     * if config doesn't contain threshold function returns false
     */
    @Synchronized
    protected fun checkIfThresholdExists(): Boolean {
        return threshold > 0
    }

    /**
     * check threshold value in config
     * if config contains threshold function returns false
     */
    private fun checkIfThresholdNotExists(): Boolean {
        return threshold == -1.0
    }

    /**
     * check step value in config
     * if config doesn't contain step function returns false
     */
    private fun checkIfStepExists(): Boolean {
        return step > 0
    }

    /**
     * check step value in config
     * if config contains step function returns false
     */
    private fun checkIfStepNotExists(): Boolean {
        return step == -1.0
    }

    /**
     * check value in cache
     * if value successfully achieved threshold function return TRUE
     *    otherwise return FALSE
     */
    private fun isFirstEventSent(): Boolean {
        return systemStorage.getBoolean(KEY_THRESHOLD_ACHIEVED)
    }

    /**
     * Saves the flag that the threshold has been reached for the first time
     */
    protected fun saveFlagIfFirstEventSent() {
        // The flag is written once; calculateDeltaBetweenDispatch reads it to choose between
        // reporting the whole total and only the increase since the last dispatch.
        if (!isFirstEventSent()) {
            systemStorage.saveBoolean(KEY_THRESHOLD_ACHIEVED, true)
        }
    }

    /**
     * get a matching threshold value
     */
    private fun getLastSavedThresholdValue(): BigDecimal {
        // An empty stored string means no total has been saved yet and maps to the BigDecimal.ZERO
        // constant, which the == checks in calculateDeltaBetweenDispatch rely on; saved values
        // come from formatRevenue's toPlainString, so the String constructor can read them back.
        return if (systemStorage.getString(KEY_LAST_THRESHOLD_VALUE).isNotEmpty()) {
            BigDecimal(systemStorage.getString(KEY_LAST_THRESHOLD_VALUE))
        } else BigDecimal.ZERO
    }

    private fun getLastSendThresholdValueWhenEventWasSent(): BigDecimal {
        val lastSendThresholdValue = systemStorage.getString(KEY_LAST_SEND_THRESHOLD_VALUE).bigDecimalOrDefault()
        // Only a positive stored value counts; anything else returns the exact BigDecimal.ZERO
        // constant, so the == test in extractThresholdValueInCaseThresholdExistsInConfig can
        // detect it.
        return if (lastSendThresholdValue > BigDecimal.ZERO) {
            lastSendThresholdValue.setScale(KEY_LENGTH, RoundingMode.CEILING)
        } else {
            BigDecimal.ZERO
        }
    }

    /**
     * add the event revenue to the cached user revenue and save the sum
     */
    internal fun readUserCurrentRevenue(formattedEventImpressionRevenue: BigDecimal): BigDecimal {
        val userValueFromCache = systemStorage.getString(KEY_USER_VALUE_ON_DISK).bigDecimalOrDefault()
        // Rounding up keeps the stored total from dropping below the true sum; with a scale of 2,
        // a cached 0.10 plus 0.004 is stored as 0.11.
        val result = userValueFromCache.add(formattedEventImpressionRevenue).setScale(
            KEY_LENGTH,
            RoundingMode.CEILING
        )
        // The sum is written back before any threshold check, so the revenue is kept even when no
        // event is sent.
        this.saveUserCurrentRevenue(result)
        return result
    }

    /**
     * save the updated value of current user revenue in cache
     */
    private fun saveUserCurrentRevenue(value: BigDecimal) {
        systemStorage.putString(KEY_USER_VALUE_ON_DISK, value.toString())
    }

    /**
     * save the achieved threshold in cache
     */
    private fun saveLastSavedThresholdValue(threshold: BigDecimal) {
        // The argument is the user's current total, not a config threshold; it is stored only when
        // a threshold above zero is configured.
        if (checkIfThresholdExists()) {
            val formattedValueToSave = formatRevenue(threshold)
            writeLogs("Calculating $type, saveLastSavedThresholdValue: $formattedValueToSave")
            systemStorage.putString(KEY_LAST_THRESHOLD_VALUE, formattedValueToSave)
        } else {
            writeLogs("Calculating $type, saveLastSavedThresholdValue error, an empty threshold in the config")
        }
    }

    /**
     * save the next step after threshold in cache
     */
    private fun saveLastSendThresholdValueFromConfig(value: String) {
        systemStorage.putString(KEY_LAST_SEND_THRESHOLD_VALUE, value)
    }

    /**
     * calculates the next step after threshold achieved and save the value in cache
     */
    private fun calculateNextThresholdValue(revenueFromCache: BigDecimal, threshold: BigDecimal) {
        // Requires a positive step, which also guarantees that the loop in
        // calculateNextThresholdValueInCaseFromCacheIsLarge ends.
        if (!checkIfThresholdExists() || !checkIfStepExists()) return
        // Converting through toString uses the Double's decimal form, so a step of 0.1 becomes
        // exactly 0.1 rather than its binary expansion.
        val afterCalculatedValue = threshold.add(step.toString().toBigDecimal())

        // Example with current threshold 0.5 and step 0.1: a total of 0.55 stores 0.6 as the next
        // threshold, while a total of 0.65 reaches 0.6 and so is stepped on to 0.7.
        val afterCalculatedValueLarge: String =
            when (revenueFromCache >= afterCalculatedValue) {
                true -> calculateNextThresholdValueInCaseFromCacheIsLarge(
                    afterCalculatedValue,
                    revenueFromCache
                ).toString()
                else -> afterCalculatedValue.toString()
            }

        writeLogs("Calculating $type, calculateNextThresholdValue: $afterCalculatedValueLarge")
        saveLastSendThresholdValueFromConfig(afterCalculatedValueLarge)
    }

    private fun calculateNextThresholdValueInCaseFromCacheIsLarge(
        nextValue: BigDecimal,
        maxValue: BigDecimal
    ): BigDecimal {
        writeLogs("Calculating $type, calculateNextThresholdValue before: $nextValue")
        var currentStep = nextValue
        // Returns the first value nextValue plus a whole number of steps that is not below
        // maxValue; with nextValue 0.6, step 0.1 and maxValue 0.83 it passes 0.7 and 0.8 and
        // returns 0.9, and with maxValue 0.6 it returns 0.6 unchanged.
        while (currentStep < maxValue) {
            writeLogs("Calculating $type, calculateNextThresholdValue while result < maxValue: $currentStep")
            currentStep = currentStep.add(step.toString().toBigDecimal())
        }
        writeLogs("Calculating $type, calculateNextThresholdValueThroughRecursion after: $currentStep")
        return currentStep
    }

    // calculate needed threshold value
    internal fun getThresholdValue(): BigDecimal {
        var thresholdValue: BigDecimal
        val lastSavedThresholdValue = getLastSavedThresholdValue()
        writeLogs("Calculating $type, lastSavedThresholdValue: ${formatRevenue(lastSavedThresholdValue)}")
        val stepFromConfigOrDefaultValue = getStepFromConfigOrDefaultValue()
        var thresholdFromConfigOrDefaultValue = getThresholdFromConfigOrDefaultValue()
        writeLogs("Calculating $type, $type step from the config: ${formatRevenue(stepFromConfigOrDefaultValue)}")
        writeLogs("Calculating $type, $type threshold from the config: ${formatRevenue(thresholdFromConfigOrDefaultValue)}")

        // While the config threshold is at least the last saved total, as on the first run with
        // nothing saved, it is the target; once the saved total passes it, the target becomes
        // saved total plus step when no threshold is configured, the stored next threshold when
        // one is, and zero otherwise.
        thresholdValue =
            if (thresholdFromConfigOrDefaultValue >= lastSavedThresholdValue) {
                writeLogs("Calculating $type, $type threshold: ${formatRevenue(thresholdFromConfigOrDefaultValue)}")
                thresholdFromConfigOrDefaultValue // threshold from the config
            } else when {
                checkIfThresholdNotExists() && lastSavedThresholdValue > BigDecimal.ZERO -> {
                    // calculate afterNextThreshold
                    thresholdFromConfigOrDefaultValue =
                        lastSavedThresholdValue.add(stepFromConfigOrDefaultValue)
                    writeLogs("Calculating $type, calculate step + lastSavedThresholdValue: ${formatRevenue(thresholdFromConfigOrDefaultValue)}")
                    thresholdFromConfigOrDefaultValue
                }
                checkIfThresholdExists() -> {
                    thresholdFromConfigOrDefaultValue =
                        extractThresholdValueInCaseThresholdExistsInConfig(
                            step = stepFromConfigOrDefaultValue,
                            threshold = thresholdFromConfigOrDefaultValue
                        )
                    thresholdFromConfigOrDefaultValue
                }
                else -> BigDecimal.ZERO // threshold not needed
            }

        writeLogs("Calculating $type, thresholdValue after calculate: ${formatRevenue(thresholdValue)}")
        return thresholdValue
    }

    private fun getThresholdFromConfigOrDefaultValue(): BigDecimal =
        when (checkIfThresholdNotExists()) {
            true -> BigDecimal.ZERO
            else -> threshold.toString().toBigDecimal()
        }

    private fun getStepFromConfigOrDefaultValue(): BigDecimal {
        return when (checkIfStepNotExists()) {
            true -> BigDecimal.ZERO
            else -> step.toString().toBigDecimal()
        }
    }

    private fun extractThresholdValueInCaseThresholdExistsInConfig(
        step: BigDecimal,
        threshold: BigDecimal
    ): BigDecimal {
        var thresholdValue = this.getLastSendThresholdValueWhenEventWasSent()
        // When no next threshold is stored yet, threshold plus step becomes the target and is
        // saved, so later calls read it back instead of recomputing it.
        if (thresholdValue == BigDecimal.ZERO) {
            thresholdValue = threshold.add(step)
            saveLastSendThresholdValueFromConfig(thresholdValue.toString())
        }

        writeLogs("Calculating $type, calculate step + $type Threshold: ${formatRevenue(thresholdValue)}")
        return thresholdValue
    }

    private fun calculateDeltaBetweenDispatch(revenueFromCache: BigDecimal): BigDecimal {
        var deltaRevenueBeforeSendEvent = revenueFromCache
        val lastSavedThresholdValue = getLastSavedThresholdValue()
        // Example with threshold 0.5 and step 0.1: the first dispatch at a total of 0.6 finds no
        // saved total and reports all 0.6; the next, at 0.65, reports 0.05 once the first-event
        // flag is set, and otherwise the whole 0.65.
        deltaRevenueBeforeSendEvent = when {
            // Checked first: with no saved total, no step and no threshold, zero is reported.
            // == is scale-sensitive, so only the BigDecimal.ZERO returned for empty storage
            // matches; totals stored via storeRevenue are above zero.
            lastSavedThresholdValue == BigDecimal.ZERO && checkIfStepNotExists() && !checkIfThresholdExists() -> {
                writeLogs("Calculating $type, lastSavedThresholdValue is 0 and StepNotExists")
                BigDecimal.ZERO
            }
            lastSavedThresholdValue == BigDecimal.ZERO && checkIfThresholdExists() -> {
                writeLogs("Calculating $type, lastSavedThresholdValue is 0 and ThresholdExists")
                deltaRevenueBeforeSendEvent
            }
            lastSavedThresholdValue > BigDecimal.ZERO && checkIfThresholdExists() -> {
                if (isFirstEventSent()) {
                    deltaRevenueBeforeSendEvent =
                        (revenueFromCache - lastSavedThresholdValue).abs()
                    writeLogs("Calculating $type, abs(revenueFromCache - lastSavedThresholdValue):  ${formatRevenue(deltaRevenueBeforeSendEvent)}")
                }
                deltaRevenueBeforeSendEvent
            }
            // Reached with a saved total but no threshold above zero and no step, so the full
            // total is reported.
            lastSavedThresholdValue > BigDecimal.ZERO && checkIfStepNotExists() -> {
                writeLogs("Calculating $type, lastSavedThresholdValue ok and StepNotExists")
                deltaRevenueBeforeSendEvent
            }
            else -> {
                // A step set without a threshold above zero ends here, so zero is reported.
                writeLogs("Calculating $type, calculateDeltaBetweenDispatch is 0")
                BigDecimal.ZERO
            }
        }
        writeLogs("Calculating $type, calculateDeltaBetweenDispatch is : $deltaRevenueBeforeSendEvent")
        return deltaRevenueBeforeSendEvent
    }

    /**
     * main method
     * compare user current revenue with the threshold value to send event or not
    */
    internal fun compareUserValueBeforeSend(
        revenueFromCache: BigDecimal,
        threshold: BigDecimal,
        impressionData: HashMap<String, String>
    ) {
        if (revenueFromCache >= threshold) {
            writeLogs("Calculating $type, revenueFromCache >= $type threshold :  ${formatRevenue(revenueFromCache)} >= ${formatRevenue(threshold)}")
            // The delta must be computed before saveLastSavedThresholdValue overwrites the
            // previous total it subtracts, and the next threshold is stored before the event goes
            // out.
            val deltaRevenue: BigDecimal = calculateDeltaBetweenDispatch(revenueFromCache)
            val readyToSendRevenue = formatRevenue(deltaRevenue)
            calculateNextThresholdValue(revenueFromCache, threshold)
            saveLastSavedThresholdValue(revenueFromCache)
            // FadsUserReportingCommon hands the same map to every reporter, so each reporter that
            // dispatches writes its own amount under this key.
            impressionData["value"] = readyToSendRevenue
            sendEvent(fAdsParams, impressionData)
        } else {
            writeLogs("Calculating $type, revenueFromCache <= $type threshold :  ${formatRevenue(revenueFromCache)} <= ${formatRevenue(threshold)}")
        }
    }

    @Synchronized
    fun setUpListener(listener: FAdsApplovinMaxListener?) {
        fAdsListener = listener
    }

    @Synchronized
    private fun formatRevenue(increaseSinceLastDispatch: BigDecimal): String {
        return try {
            // toPlainString avoids exponent notation such as 1E-7, so stored totals parse back and
            // reported values stay in plain decimal form.
            increaseSinceLastDispatch.setScale(KEY_LENGTH, RoundingMode.HALF_EVEN).toPlainString()
        } catch (e: Exception) {
            increaseSinceLastDispatch.toString()
        }
    }

    @Synchronized
    fun storeRevenue(
        formattedRevenue: String?,
        impressionData: HashMap<String, String>
    ) {
        // All storage reads and writes happen inside this background task; a non-numeric
        // formattedRevenue makes toBigDecimal throw inside trySafety.
        taskExecutor.runOnBackgroundThread {
            trySafety {
                val formattedEventImpressionRevenue =
                    formattedRevenue?.toBigDecimal() ?: BigDecimal.ZERO
                writeLogs("Calculating $type, -------- an event revenue: $formattedEventImpressionRevenue")
                // add the event revenue to the cached user revenue
                val newRevenueFromCache = readUserCurrentRevenue(formattedEventImpressionRevenue)
                writeLogs("Calculating $type, newRevenueFromCache: $newRevenueFromCache")
                // With a total of zero nothing is compared, so no event is dispatched even when
                // the target is zero.
                if (newRevenueFromCache > BigDecimal.ZERO) {
                    val thresholdValueAfterLastEventSent = getThresholdValue()
                    compareUserValueBeforeSend(
                        revenueFromCache = newRevenueFromCache,
                        threshold = thresholdValueAfterLastEventSent,
                        impressionData = impressionData
                    )
                }
            }
        }
    }
}
