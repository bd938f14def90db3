/*
 * Turns per-impression revenues into threshold-based revenue events for one reporting type.
 * reportImpression runs on a background thread and adds each revenue to a cumulative total in
 * systemStorage. It then works out the current threshold from the configured threshold, the step
 * and what was last sent. When the total reaches that threshold, it calls the subclass's sendEvent
 * with the revenue gained since the last send in impressionData["value"]. All state lives in
 * systemStorage under four subclass keys: the total, the next threshold, the last sent amount and
 * an achieved flag.
 */
package com.lanbezo.admobmediation.reporting

import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.parseBigDecimalOrZero
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsStorage
import com.lanbezo.admobmediation.FAdsThreadRunner
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

abstract class FAdsUserReporting(
    private val taskExecutor: FAdsThreadRunner,
    private val systemStorage: FAdsStorage,
    private val adParams: FAdsParams,
    private val type: String
) {

    /**
     * Set by setListener or resetListener and read by subclasses through getListener.
     */
    private var listener: FAdsAdmobMediationListener? = null

    /**
     * Stores the amount just sent, rounded to decimalScale, under lastThresholdKey.
     * calculateThresholdValue and calculateDeltaSinceLastDispatch read it back as the base for the
     * next send. Nothing is stored when threshold is 0 or below.
     */
    private fun saveLastSentThreshold(thresholdValue: BigDecimal) {
        if (isThresholdConfigured()) {
            val formatRevenue2 = formatRevenue2(thresholdValue)
            FAdsUtils.log("Calculating $type, saveLastSavedThresholdValue: $formatRevenue2")
            systemStorage.putString2(
                lastThresholdKey, formatRevenue2
            )
        } else {
            FAdsUtils.log(
                "Calculating $type," + " saveLastSavedThresholdValue error, " +
                    "an empty threshold in the config"
            )
        }
    }

    /**
     * An empty entry gives BigDecimal.ZERO. A non-numeric entry makes the BigDecimal constructor
     * throw NumberFormatException, which reportImpression catches and logs.
     */
    private fun getLastSavedThreshold(): BigDecimal {
        return if (systemStorage.getString(lastThresholdKey).isNotEmpty()) {
            BigDecimal(
                systemStorage.getString(lastThresholdKey)
            )
        } else {
            BigDecimal.ZERO
        }
    }

    private fun saveUserRevenue(revenue: BigDecimal) {
        systemStorage.putString2(userValueKey, revenue.toString())
    }

    /**
     * Reads the next threshold saved by saveNextThreshold, rounded up to decimalScale. A value not
     * above zero gives ZERO, which calculateNextThreshold takes to mean that none is saved yet.
     */
    private fun getLastSendThreshold(): BigDecimal {
        val userValueBigDecimal = systemStorage.getString(lastSendThresholdKey).parseBigDecimalOrZero()
        return if (userValueBigDecimal > BigDecimal.ZERO) {
            userValueBigDecimal.setScale(decimalScale, RoundingMode.CEILING)
        } else {
            BigDecimal.ZERO
        }
    }

    private fun isThresholdAchieved() =
        systemStorage.getBoolean(thresholdAchievedKey)

    /**
     * Picks the first amount for the stepped loop. On the first crossing, when the value equals
     * the configured threshold and the achieved flag is unset, it is the threshold itself.
     * Otherwise it is one step past the threshold.
     */
    private fun addStepIfNotReached(thresholdValue: BigDecimal): BigDecimal {
        if (!isAtConfigThreshold(thresholdValue)) {
            return thresholdValue.add(
                BigDecimal(step.toString())
            )
        }
        return thresholdValue
    }

    /**
     * Chooses the cumulative amount the next event waits for. Example with threshold 0.1 and step
     * 0.05: with nothing sent yet (last saved 0), the result is 0.1. After a send at 0.12, 0.1 is
     * below 0.12, so calculateNextThreshold returns the saved next threshold of 0.15. With
     * threshold disabled and nothing sent, the first branch gives 0.
     */
    private fun calculateThresholdValue(): BigDecimal {
        var threshold: BigDecimal
        val lastSavedThresholdValue = getLastSavedThreshold()
        FAdsUtils.log(
            "Calculating $type, lastSavedThresholdValue: " + "${formatRevenue2(lastSavedThresholdValue)}"
        )
        var step = getConfigStep()
        FAdsUtils.log(
            "Calculating $type, $type step from the config: " + formatRevenue2(step)
        )
        threshold = getConfigThreshold()
        FAdsUtils.log(
            "Calculating $type, $type" +
                " threshold from the config: " + formatRevenue2(threshold)
        )
        var thresholdValue: BigDecimal
        if (threshold >= lastSavedThresholdValue) {
            thresholdValue = threshold
            FAdsUtils.log("Calculating $type, $type threshold: ${formatRevenue2(thresholdValue)}")
        } else if (isThresholdDisabled()
            && lastSavedThresholdValue > BigDecimal.ZERO
        ) {
            // step is ZERO here when the step is also disabled, so the next event then waits for
            // the last sent amount itself.
            thresholdValue = lastSavedThresholdValue.add(step)
            FAdsUtils.log("Calculating $type, calculate step + lastSavedThresholdValue: ${formatRevenue2(thresholdValue)}")
        } else if (isThresholdConfigured()) {
            thresholdValue = calculateNextThreshold(step, threshold)
        } else {
            thresholdValue = BigDecimal.ZERO
        }
        FAdsUtils.log("Calculating $type, thresholdValue after calculate: ${formatRevenue2(thresholdValue)}")
        return thresholdValue
    }

    /**
     * A step of -1.0 maps to ZERO. Going through toString keeps the decimal as printed, so 0.05
     * stays exactly 0.05 instead of the long binary expansion that BigDecimal(Double) would give.
     */
    private fun getConfigStep() =
        if (isStepDisabled()) {
            BigDecimal.ZERO
        } else {
            BigDecimal(step.toString())
        }

    protected fun getListener() = listener

    /**
     * Kotlin == on BigDecimal calls equals, which also compares scale. So a value of 0.10 does not
     * match a configured 0.1 here.
     */
    private fun isAtConfigThreshold(
        thresholdValue: BigDecimal
    ) = thresholdValue == BigDecimal(threshold.toString()) && !isThresholdAchieved()

    /**
     * Only exactly -1.0 counts as disabled. A value of 0 or another negative number is neither
     * disabled nor configured.
     */
    private fun isThresholdDisabled() = threshold == -1.0

    private fun getConfigThreshold() =
        if (isThresholdDisabled()) {
            BigDecimal.ZERO
        } else {
            BigDecimal(threshold.toString())
        }

    @Synchronized
    fun setListener(param: FAdsAdmobMediationListener?) {
        listener = param
    }

    fun getUserRevenue(): Double {
        val userRevenue =
            systemStorage.getString(userValueKey).parseBigDecimalOrZero()
        return userRevenue.toDouble()
    }

    /**
     * Adds the new revenue to the stored total and rounds the sum up to decimalScale before saving
     * it. Example: a stored 0.0001 plus 0.000004 gives 0.000104, which is saved as 0.00011.
     */
    private fun addRevenueAndSave(revenue: BigDecimal): BigDecimal {
        val sum =
            systemStorage.getString(userValueKey).parseBigDecimalOrZero().add(revenue)
                .setScale(decimalScale, RoundingMode.CEILING)
        saveUserRevenue(sum)
        return sum
    }

    /**
     * The threshold counts as configured only when it is above zero, so both -1.0 (disabled) and 0
     * fail this check.
     */
    @Synchronized
    protected fun isThresholdConfigured() =
        threshold > 0

    /**
     * The flag is set once and nothing in this class clears it. After the first send,
     * isAtConfigThreshold no longer matches, and later deltas are measured from the last sent
     * amount.
     */
    protected fun markThresholdAchieved() {
        if (!isThresholdAchieved()) {
            systemStorage.putBoolean2(thresholdAchievedKey, true)
        }
    }

    protected fun resetListener(listener: FAdsAdmobMediationListener?) {
        this.listener = listener
    }

    /**
     * Returns at once, and the work runs on taskExecutor's background thread. A null revenue
     * counts as 0: the total is unchanged, but a send can still happen if the stored total already
     * meets the threshold. Negative revenue is logged and ignored. A non-numeric string makes
     * BigDecimal throw, and that exception, like the listed linkage errors, is logged and dropped.
     */
    fun reportImpression(revenue: String?, impressionData: HashMap<String, String>) {
        taskExecutor.runOnBackgroundThread {
            val param1 = revenue
            val param2 = impressionData
            try {
                val param1BigDecimal = if (param1 != null) {
                    BigDecimal(param1)
                } else BigDecimal.ZERO
                if (param1BigDecimal >= BigDecimal.ZERO) {
                    FAdsUtils.log("Calculating $type, -------- an event revenue: $param1BigDecimal")

                    val newRevenueFromCache = addRevenueAndSave(param1BigDecimal)
                    FAdsUtils.log("Calculating $type, newRevenueFromCache: $newRevenueFromCache")

                    // While the total is zero, no threshold work is done, so nothing is sent
                    // before some positive revenue arrives.
                    if (newRevenueFromCache > BigDecimal.ZERO) {
                        val thresholdValue = calculateThresholdValue()
                        sendIfReached(newRevenueFromCache, thresholdValue, param2)
                    }
                } else {
                    FAdsUtils.log(
                        "Calculating $type," +
                            " -------- an event revenue error: $param1BigDecimal"
                    )
                }
            } catch (e: Exception) {
                FAdsUtils.log("tryThreadSafety error: ${e.localizedMessage}")
            } catch (e: NoSuchMethodError) {
                FAdsUtils.log("tryThreadSafety error: ${e.localizedMessage}")
            } catch (e: NoSuchFieldError) {
                FAdsUtils.log("tryThreadSafety error: ${e.localizedMessage}")
            } catch (e: NoClassDefFoundError) {
                FAdsUtils.log("tryThreadSafety error: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Sends only when the total reaches the current threshold. When threshold, step and
     * isEventEnabled are all on, it sends once for each step value up to the total. Example:
     * threshold 0.1, step 0.05 and a first total of 0.22 send at 0.1, 0.15 and 0.2. Otherwise it
     * sends one event for the whole total.
     */
    private fun sendIfReached(
        revenueFromCache: BigDecimal,
        currentThreshold: BigDecimal,
        impressionData: HashMap<String, String>
    ) {
        if (revenueFromCache >= currentThreshold) {
            if (isThresholdConfigured() && isStepConfigured() && isEventEnabled) {
                var comparableRevenue = addStepIfNotReached(currentThreshold)

                // currentThreshold stays fixed through the loop, so every pass hands the same
                // threshold to sendRevenueEvent while comparableRevenue rises by one step each
                // time.
                while (comparableRevenue <= revenueFromCache) {
                    FAdsUtils.log(
                        "Calculating $type, revenueFromCache >= $type " +
                            "threshold: {formatRevenue(revenueFromCache)} >= " +
                            "${formatRevenue2(currentThreshold)}, comparableRevenue: $comparableRevenue"
                    )
                    sendRevenueEvent(comparableRevenue, currentThreshold, impressionData)
                    comparableRevenue = comparableRevenue.add(BigDecimal(step.toString()))
                }
            } else {
                FAdsUtils.log(
                    "Calculating $type, revenueFromCache >= " +
                        "$type threshold : " +
                        "${formatRevenue2(revenueFromCache)} >= ${
                            formatRevenue2(
                                currentThreshold
                            )
                        }"
                )
                sendRevenueEvent(revenueFromCache, currentThreshold, impressionData)
            }
        }
    }

    /**
     * Works out the amount to report for a send at comparableRevenue, using the last sent amount
     * from before this send. With threshold configured and nothing sent yet, it returns the full
     * comparableRevenue. After a send, once the achieved flag is set, it returns the distance from
     * the last sent amount, so 0.15 after 0.10 gives 0.05. A previous send with threshold off and
     * step disabled also gives the full amount. Every other case gives zero.
     */
    private fun calculateDeltaSinceLastDispatch(
        comparableRevenue: BigDecimal
    ): BigDecimal {
        var userRevenueDelta = comparableRevenue
        val lastSavedThresholdValue = getLastSavedThreshold()

        when {
            lastSavedThresholdValue == BigDecimal.ZERO && isStepDisabled() && !isThresholdConfigured() -> {
                FAdsUtils.log("Calculating $type," + " lastSavedThresholdValue is 0 and StepNotExists")
                userRevenueDelta = BigDecimal.ZERO
            }

            lastSavedThresholdValue == BigDecimal.ZERO && isThresholdConfigured() ->
                    FAdsUtils.log("Calculating $type, lastSavedThresholdValue is 0 and ThresholdExists")

            lastSavedThresholdValue > BigDecimal.ZERO && isThresholdConfigured() -> if (isThresholdAchieved()) {
                userRevenueDelta = comparableRevenue.subtract(lastSavedThresholdValue).abs()
                FAdsUtils.log(
                    "Calculating $type, abs(comparableRevenue - " +
                        "lastSavedThresholdValue):  ${formatRevenue2(userRevenueDelta)}"
                )
            }

            lastSavedThresholdValue > BigDecimal.ZERO && isStepDisabled() ->
                    FAdsUtils.log("Calculating $type, lastSavedThresholdValue ok and StepNotExists")

            else -> {
                FAdsUtils.log("Calculating $type, calculateDeltaBetweenDispatch is 0")
                userRevenueDelta = BigDecimal.ZERO
            }
        }
        FAdsUtils.log("Calculating $type, calculateDeltaBetweenDispatch is : $userRevenueDelta")
        return userRevenueDelta
    }

    private fun isStepConfigured() = step > 0

    /**
     * Saves where the following event should wait: currentThreshold plus one step, or the result
     * of calculateIncrements if comparableRevenue already reaches that. Example with threshold 0.1
     * and step 0.05: a send at 0.12 saves 0.15, and a send at 0.32 saves calculateIncrements(0.15,
     * 0.32) = 0.32. Nothing is saved unless threshold and step are both above zero.
     */
    private fun updateNextThreshold(
        currentThreshold: BigDecimal,
        comparableRevenue: BigDecimal
    ) {
        if (isThresholdConfigured() && isStepConfigured()) {
            val nextThresholdValue = currentThreshold.add(BigDecimal(step.toString()))
            val calculateNextThresholdValue = if (comparableRevenue >= nextThresholdValue) {
                calculateIncrements(
                    nextThresholdValue, comparableRevenue
                ).toString()
            } else {
                nextThresholdValue.toString()
            }

            FAdsUtils.log(
                "Calculating $type," +
                    " calculateNextThresholdValue: $calculateNextThresholdValue"
            )
            saveNextThreshold(calculateNextThresholdValue)
        }
    }

    private fun isStepDisabled() = step == -1.0

    private fun saveNextThreshold(calculateNextThresholdValue: String) {
        systemStorage.putString2(lastSendThresholdKey, calculateNextThresholdValue)
    }

    /**
     * Formats values for logs and for the stored and sent amounts, and toPlainString avoids
     * exponent notation. HALF_EVEN here differs from the CEILING used for the total: 0.123445 at
     * scale 5 becomes 0.12344 here but 0.12345 with CEILING.
     */
    @Synchronized
    private fun formatRevenue2(thresholdValue: BigDecimal): String {
        return try {
            thresholdValue.setScale(decimalScale, RoundingMode.HALF_EVEN).toPlainString()
        } catch (e: Exception) {
            thresholdValue.toString()
        }
    }

    /**
     * Returns the next threshold saved by an earlier send. When none is saved yet, it uses
     * threshold plus step and saves that, so later calls return the same value until a send
     * updates it.
     */
    private fun calculateNextThreshold(step: BigDecimal, currentThreshold: BigDecimal): BigDecimal {
        val lastSendThresholdValue = getLastSendThreshold()
        var nextThreshold: BigDecimal
        if (lastSendThresholdValue == BigDecimal.ZERO) {
            nextThreshold = currentThreshold.add(step)
            val configSteps = nextThreshold.toString()
            saveNextThreshold(configSteps)
        } else {
            nextThreshold = lastSendThresholdValue
        }
        FAdsUtils.log("Calculating $type, calculate step + ${type} Threshold: ${formatRevenue2(nextThreshold)}")
        return nextThreshold
    }

    /**
     * The order of steps matters: the delta and the next threshold must be computed before
     * saveLastSentThreshold overwrites the last sent amount. The formatted delta is then written
     * into the caller's own impressionData map under "value", which sendEvent reads.
     */
    private fun sendRevenueEvent(
        comparableRevenue: BigDecimal,
        currentThreshold: BigDecimal,
        impressionData: HashMap<String, String>
    ) {
        val userRevenueDelta = calculateDeltaSinceLastDispatch(comparableRevenue)
        val payloadRevenue = formatRevenue2(userRevenueDelta)
        updateNextThreshold(currentThreshold, comparableRevenue)
        saveLastSentThreshold(comparableRevenue)
        impressionData["value"] = payloadRevenue
        sendEvent(adParams, impressionData)
    }

    abstract fun sendEvent(adParams: FAdsParams, impressionData: HashMap<String, String>)
    abstract fun getRevenue(): Double
    /**
     * For both step and threshold, -1.0 means disabled, and a value must be above 0 to count as
     * configured.
     */
    abstract val step: Double
    abstract val threshold: Double
    abstract val decimalScale: Int
    abstract val userValueKey: String
    abstract val lastSendThresholdKey: String
    abstract val lastThresholdKey: String
    abstract val thresholdAchievedKey: String
    abstract val isEventEnabled: Boolean

    /**
     * Returns start plus the largest whole number of steps that stays within maxValue, but
     * replaces a result below maxValue with maxValue itself. Example with start 0.15, step 0.05
     * and max 0.32: n = 3, 0.15 + 0.15 = 0.30, which is below 0.32, so 0.32 is returned. A step of
     * 0 or below returns start unchanged.
     */
    private fun calculateIncrements(start: BigDecimal, maxValue: BigDecimal): BigDecimal {
        val stepSize = BigDecimal(step.toString())
        if (stepSize <= BigDecimal.ZERO) {
            FAdsUtils.log("Invalid step size $stepSize for type $type. Must be positive.")
            return start
        }

        // On error, the last value reached before the failure is returned
        var result = start
        try {
            FAdsUtils.log("Calculating $type, initial result: $start, step: $stepSize, max value: $maxValue")
            val delta = maxValue.subtract(start)
            // DECIMAL128 limits the quotient to 34 digits, so a non-terminating division such as
            // 0.1 / 0.03 does not throw. DOWN then truncates the quotient to whole steps.
            val n = delta.divide(stepSize, MathContext.DECIMAL128)
                            .setScale(0, RoundingMode.DOWN)
            val largestMultiple = n.multiply(stepSize)
            result = start.add(largestMultiple)
            result = when {
                // Reached when maxValue is below start. For example, start 0.15 and max 0.12 give
                // n = 0, so the result drops one step from 0.15 to 0.10.
                result > maxValue -> {result.subtract(stepSize)}
                result < maxValue -> {
                    FAdsUtils.log("Calculation tuning required for $type, result: $result, max value: $maxValue")
                    maxValue
                }
                else -> result
            }
            FAdsUtils.log("Calculation complete for $type, final result: $result")
        } catch (e: Exception) {
            FAdsUtils.log("Error in calculating increments: ${e.message}")
        }
        return result
    }
}
