package fads.reporting

import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.KeyValueStore
import com.lanbezo.applovinmax.TaskScheduler
import com.lanbezo.applovinmax.toBigDecimalOrZero
import logging.AppLogger
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * A base class responsible for reporting revenue for threshold-based ad benchmarks.
 *
 * It handles:
 * - Cumulative (accumulated) revenue from multiple ad events
 * - Rounding to the configured decimal precision
 * - Threshold checking and step-based reporting
 * - Delta calculation for partial contributions
 * - Persisting and restoring reporting state
 * - Sending the report through [sendReport]
 *
 * Subclasses must define the keys and metadata used for reporting and persistence.
 */
abstract class AbstractThresholdReporter(
    private val taskExecutor:  TaskScheduler,
    private val systemStorage: KeyValueStore,
    private val fAdsParams: FAdsParams,
    private val type:  String
) {

    private var listener: FAdsApplovinMaxListener? = null

    @Synchronized
    fun setListener(listener: FAdsApplovinMaxListener?) {
        this.listener = listener
    }

    protected fun getListener(): FAdsApplovinMaxListener? {
        return listener
    }

    @Synchronized
    private fun formatDecimal(value: BigDecimal): String {
        // If getDecimalScale or setScale throws, the unrounded toString is returned instead, so
        // logging and report formatting never abort the calculation.
        return try {
            value.setScale(getDecimalScale(), RoundingMode.HALF_EVEN).toPlainString()
        } catch (e: Exception) {
            value.toString()
        }
    }



    /**
     * A unique key for storing the threshold value as a new baseline in storage.
     */
    abstract fun getThresholdKey(): String
    /**
     * A unique key for storing the revenue value in storage.
     */
    abstract fun getRevenueKey(): String
    /**
     * A unique key for storing the next step threshold in storage.
     */
    abstract fun getStepKey(): String
    /**
     * A unique key for storing whether the revenue has been synced.
     */
    abstract fun getSyncKey(): String

    /**
     * Rounded the value according to this scale.
     */
    abstract fun getDecimalScale(): Int

    /**
     * Returns the configured threshold value, used as the reference
     * point for initial revenue delta calculation.
     *
     * @return The initial threshold as a `Double`, or `-1.0` if it is not set.
     */
    abstract fun getConfigThreshold(): Double


    /**
     * Returns the configured step size, or `-1.0` if it is not set.
     */
    abstract fun getStepSize(): Double

    /**
     * Returns `true` when revenue over the threshold is to be reported step by step.
     */
    abstract fun isReportingEnabled(): Boolean


    abstract fun sendReport(params: FAdsParams, data: HashMap<String, String>)

    private fun saveCachedRevenue(revenue: BigDecimal) {
        val revenueToStore = revenue.toString()
        systemStorage.putString3(getRevenueKey(), revenueToStore)
    }
    private fun isThresholdNotExists(): Boolean {
        // Only exactly -1.0 counts as unset. A configured 0 or another negative value is neither
        // set nor unset here, so it falls through both kinds of check.
        return getConfigThreshold() == -1.0
    }

    @Synchronized
    protected fun isThresholdExists(): Boolean {
        // A threshold counts as configured only when it is strictly positive.
        return getConfigThreshold() > 0
    }

    private fun isStepExists(): Boolean {
        return getStepSize() > 0
    }

    private fun isStepNotExists(): Boolean {
        return getStepSize() == -1.0
    }

    /**
     * Calculates and stores the next benchmark threshold.
     *
     * Only done when both a threshold and a step size are configured: the threshold
     * increases by the step, or by as many steps as the current revenue has passed.
     *
     * @param comparableRevenue The current revenue in the cycle.
     * @param threshold The benchmark threshold used in this cycle.
     */
    private fun calculateNextThreshold(comparableRevenue: BigDecimal, threshold: BigDecimal) {
        // Threshold 1.0, step 0.5: revenue 1.2 stores 1.5. Revenue 2.5 stores 2.5, and revenue 2.3
        // stores 2.3, through calculateStepIncrements.
        if (isThresholdExists() && isStepExists()) {
            // Going through the Double's string gives the short decimal form, so a step of 0.1 is
            // exactly 0.1 and not its binary expansion.
            val nextThresholdValue = threshold.add(getStepSize().toString().toBigDecimal())
            val valueToStore =
                if (comparableRevenue >= nextThresholdValue) calculateStepIncrements(
                    nextThresholdValue, comparableRevenue
                ).toString() else nextThresholdValue.toString()
            AppLogger.log("Calculating $type, calculateNextThresholdValue: %s ", valueToStore)
            saveNextThreshold(valueToStore)
        }
    }

    /**
     * Retrieves the appropriate threshold value to use.
     *
     * Returns 0 if no threshold is defined,
     * otherwise returns the threshold from configuration.
     *
     * @return The threshold as a `BigDecimal` to use in calculations.
     */
    private fun getThresholdValue(): BigDecimal {
        return if (isThresholdNotExists()) BigDecimal.ZERO else getConfigThreshold().toString().toBigDecimal()
    }

    /**
     * Returns the step size from configuration.
     *
     * Returns `0` if no step value is defined.
     *
     * @return The step value as a `BigDecimal` used for threshold progression and delta calculation.
     */
    private fun getStepValue(): BigDecimal {
        return if (isStepNotExists()) BigDecimal.ZERO else getStepSize().toString().toBigDecimal()
    }

    /**
     * Checks whether the current revenue exactly matches the initial threshold
     * but has not yet been synchronized, suggesting the event just occurred.
     *
     * @param comparableRevenue The current revenue value being processed.
     * @return `true` if revenue equals the configured threshold and is not yet synced.
     */
    private fun isAtConfigThreshold(comparableRevenue: BigDecimal): Boolean {
        // == is BigDecimal.equals, which also compares scale. 1.0 and 1.00 do not match, so both
        // sides must come from the same string form.
        return comparableRevenue == getConfigThreshold().toString()
            .toBigDecimal() && !isRevenueSynced()
    }

    /**
     * With a saved base and the cycle synced, only the part since that base is reported, e.g.
     * saved 1.5 and revenue 2.0 give 0.5. Unsynced, or with no saved base but a threshold, the
     * whole revenue is the delta.
     */
    private fun calculateDelta(comparableRevenue: BigDecimal): BigDecimal {
        val lastSavedValue = getLastSavedThreshold()
        var calculateDeltaBetweenDispatch = comparableRevenue

        // getLastSavedThreshold returns the ZERO constant itself when nothing is stored. A stored
        // "0.00" has another scale, does not equal it, and ends in the final zero branch.
        if (lastSavedValue == BigDecimal.ZERO && isStepNotExists() && !isThresholdExists()) {
            AppLogger.log("Calculating $type, lastSavedThresholdValue is 0 and StepNotExists")
            calculateDeltaBetweenDispatch = BigDecimal.ZERO
        } else if (lastSavedValue == BigDecimal.ZERO && isThresholdExists()) {
            AppLogger.log("Calculating $type, lastSavedThresholdValue is 0 and ThresholdExists")
        } else if (lastSavedValue > BigDecimal.ZERO && isThresholdExists()) {
            if (isRevenueSynced()) {
                calculateDeltaBetweenDispatch = (comparableRevenue.subtract(lastSavedValue).abs()).also {
                    AppLogger.log(
                        "Calculating $type, %s ",
                        "abs(comparableRevenue - lastSavedThresholdValue):  " + formatDecimal(it)
                    )
                }
            }

        } else if (lastSavedValue > BigDecimal.ZERO && isStepNotExists()) {
            AppLogger.log("Calculating $type, lastSavedThresholdValue ok and StepNotExists")
        } else {
            calculateDeltaBetweenDispatch = BigDecimal.ZERO
            AppLogger.log("Calculating $type, calculateDeltaBetweenDispatch is 0")
        }

        AppLogger.log(
            "Calculating $type, calculateDeltaBetweenDispatch is : %s ",
            calculateDeltaBetweenDispatch
        )
        return calculateDeltaBetweenDispatch
    }

    /**
     * Determines whether revenue has already been synced for the current cycle.
     *
     * @return `true` if revenue was already reported in this cycle.
     */
    private fun isRevenueSynced(): Boolean {
        return systemStorage.getBoolean(getSyncKey())
    }

    /**
     * Returns the last saved revenue threshold,
     * or `0` if no prior value was recorded.
     *
     * @return The last threshold value as a `BigDecimal`.
     */
    private fun getLastSavedThreshold(): BigDecimal {
        // An empty stored string means no base was saved yet. Non-numeric stored text throws
        // NumberFormatException, which onEventRevenue catches.
        return if (systemStorage.getString(getThresholdKey()).isNotEmpty()) systemStorage.getString(
            getThresholdKey()
        ).toBigDecimal() else BigDecimal.ZERO
    }

    /**
     * Saves the threshold value that was last reported (synced) for this cycle.
     *
     * This helps determine future deltas and allows progressive tracking across cycles.
     *
     * @param valueToStore The threshold value to save as `BigDecimal`.
     */
    private fun saveThresholdValue(valueToStore: BigDecimal) {
        // Without a positive configured threshold the base is never written, so calculateDelta
        // keeps seeing zero.
        if (isThresholdExists()) {
            val valueToString = formatDecimal(valueToStore)
            AppLogger.log(
                "Calculating $type, saveLastSavedThresholdValue: %s",
                valueToString
            )
            systemStorage.putString3(getThresholdKey(), valueToString)
        } else {
            AppLogger.log("Calculating $type, saveLastSavedThresholdValue error, an empty threshold in the config")
        }
    }

    /**
     * Marks the current cycle as synced, indicating that revenue has already been reported.
     */
    protected fun markSynced() {
        if (!isRevenueSynced()) {
            systemStorage.putBoolean3(getSyncKey(), true)
        }
    }



    /**
     * Retrieves the value stored under [getStepKey], rounded to the configured
     * decimal scale using ceiling rounding.
     *
     * The ceiling rounding (`RoundingMode.CEILING`) ensures that any minor fractional
     * values round up to the next decimal step, avoiding losses in reporting.
     *
     * @return The rounded stored value as a `BigDecimal`, or `0` if it is not positive.
     */
    private fun getCachedRevenue(): BigDecimal {
        // This reads the next step threshold written by saveNextThreshold. CEILING at scale 2
        // turns 1.234 into 1.24.
        val revenueFromCache = systemStorage.getString(getStepKey()).toBigDecimalOrZero()
        return if (revenueFromCache > BigDecimal.ZERO) revenueFromCache.setScale(
            getDecimalScale(), RoundingMode.CEILING
        ) else BigDecimal.ZERO
    }

    /**
     * Calculates the incremental values based on the provided result and step.
     *
     * This function ensures that the calculated result adheres to the specified step intervals
     * while not exceeding a maximum value. It handles BigDecimal conversion,
     * rounding behavior, and boundary checks to ensure precision and safety.
     *
     * Formula:
     * resultWithIncrements = result + (step * floor((maxValue - result) / step))
     * if resultWithIncrements > maxValue
     * then
     *   result = resultWithIncrements - step
     * else if resultWithIncrements < maxValue
     * then
     *   result = maxValue
     * else
     *   result = resultWithIncrements
     *
     * If the step size is not positive, the initial result is returned unchanged.
     *
     * @param initialResult The starting result value.
     * @param maxValue The maximum limit for the resultWithIncrements.
     * @return The calculated resultWithIncrements value.
     */
    private fun calculateStepIncrements(
        initialResult: BigDecimal, maxValue: BigDecimal
    ): BigDecimal {

        // String conversion for the same exact-decimal reason as in calculateNextThreshold.
        val incrementStep = BigDecimal(getStepSize().toString())
        var calculateResultWithIncrements: BigDecimal = initialResult
        // Guards the division below against a zero step.
        if (incrementStep <= BigDecimal.ZERO) {
            AppLogger.log("Invalid step size $incrementStep for type $type. Must be positive.")
            return calculateResultWithIncrements
        }

        try {
            AppLogger.log(
                "Calculating $type, initial result: $initialResult, step: $incrementStep, max value: $maxValue"
            )
            // DECIMAL128 keeps divide from throwing on non-terminating quotients such as 1 / 0.3.
            // Initial 1.5, step 0.5, max 2.3: floor(0.8 / 0.5) = 1 gives 2.0, which is below max,
            // so 2.3 is returned.
            val resultWithIncrements =
                (initialResult + (incrementStep * (maxValue - initialResult).divide(
                    incrementStep, MathContext.DECIMAL128
                ).setScale(0, RoundingMode.DOWN)))
            calculateResultWithIncrements = resultWithIncrements
            calculateResultWithIncrements = if (resultWithIncrements > maxValue) {
                resultWithIncrements - incrementStep
            } else if (resultWithIncrements < maxValue) {
                AppLogger.log(
                    "Calculation tuning required for $type, result: $resultWithIncrements, max value: $maxValue"
                )
                maxValue
            } else {
                resultWithIncrements
            }
            AppLogger.log(
                "Calculation complete for $type, final result: $calculateResultWithIncrements"
            )
            return calculateResultWithIncrements
        } catch (e: Exception) {
            AppLogger.log("Error in calculating increments: ${e.message}")
        }
        return calculateResultWithIncrements
    }

    private fun calculateStepThreshold(
        stepValue: BigDecimal, thresholdValue: BigDecimal
    ): BigDecimal {
        val maxBenchmarkRevenue: BigDecimal
        val revenueFromCache = getCachedRevenue()
        // getCachedRevenue returns the ZERO constant for any non-positive value, so this equality
        // means nothing usable is stored.
        if (revenueFromCache == BigDecimal.ZERO) {
            // Threshold 1.0, step 0.5: 1.5 is stored and returned as the next step threshold.
            maxBenchmarkRevenue = thresholdValue.add(stepValue)
            val resultToStore = maxBenchmarkRevenue.toString()
            saveNextThreshold(resultToStore)
        } else {
            maxBenchmarkRevenue = revenueFromCache
        }
        AppLogger.log(
            "Calculating $type, calculate step + $type Threshold: %s ",
            formatDecimal(maxBenchmarkRevenue)
        )
        return maxBenchmarkRevenue
    }

    /**
     * Persists the calculated next threshold value for future incremental tracking.
     *
     * @param valueToStore The next threshold value to save, represented as a `String`.
     */
    private fun saveNextThreshold(valueToStore: String) {
        systemStorage.putString3(getStepKey(), valueToStore)
    }

    /**
     * Calculates the appropriate threshold value for the current session based on previous revenue, step size, and configured threshold.
     *
     * This method determines the correct threshold to use as a milestone for reporting revenue, using the following logic in priority order:
     *
     * 1. **Config Threshold:**
     *     - If the configured threshold is greater than or equal to the last saved threshold,
     *       use the configured threshold.
     *
     * 2. **Step Progression (Dynamic Growth):**
     *     - If no base threshold is configured **and** a positive prior/saved threshold exists,
     *       increment the last saved threshold by the step to form the new threshold.
     *
     * 3. **Stored Step Threshold:**
     *     - If a threshold is configured, use the stored next step threshold, or
     *       the configured threshold plus the step when none is stored.
     *
     * 4. Otherwise `0` is used.
     *
     * @return The calculated threshold as a `BigDecimal` to be used for tracking and dispatching revenue.
     */
    private fun calculateThreshold(): BigDecimal {
        val lastSavedThresholdValue = getLastSavedThreshold()
        AppLogger.log(
            "Calculating $type, lastSavedThresholdValue: ${formatDecimal(lastSavedThresholdValue)}"
        )
        val stepValue: BigDecimal = getStepValue()
        val threshold: BigDecimal = getThresholdValue()
        AppLogger.log(
            "Calculating $type, $type step from the config: %s ",
            formatDecimal(stepValue)
        )
        AppLogger.log(
            "Calculating $type, $type threshold from the config: %s ",
            formatDecimal(threshold)
        )
        val thresholdValue: BigDecimal
        // An unset threshold reads as 0. With no saved base, 0 >= 0 makes the threshold 0, so
        // every positive total is reported.
        if (threshold >= lastSavedThresholdValue) {
            thresholdValue = threshold
            AppLogger.log("Calculating $type, $type threshold: %s ", formatDecimal(threshold))
        } else if (isThresholdNotExists() && lastSavedThresholdValue > BigDecimal.ZERO) {
            // With the step unset, stepValue is 0 and this is just the saved base.
            thresholdValue = lastSavedThresholdValue.add(stepValue)
            AppLogger.log(
                "Calculating $type, calculate step + lastSavedThresholdValue: %s ",
                formatDecimal(thresholdValue)
            )
        } else if (isThresholdExists()) {
            thresholdValue = calculateStepThreshold(stepValue, threshold)

        } else {
            thresholdValue = BigDecimal.ZERO
        }

        AppLogger.log(
            "Calculating $type, thresholdValue after calculate: %s ", formatDecimal(thresholdValue)
        )
        return thresholdValue
    }


    private fun adjustToStep(revenueFromCache: BigDecimal): BigDecimal {
        var calculatedRevenueFromCache = revenueFromCache
        // Unsynced and exactly at the configured threshold, the threshold itself is reported
        // first. Otherwise reporting starts one step above it.
        if (!isAtConfigThreshold(revenueFromCache)) {
            calculatedRevenueFromCache = revenueFromCache.add(getStepSize().toString().toBigDecimal())
        }
        return calculatedRevenueFromCache
    }

    private fun autoIncreaseRevenue(
        revenueFromCache: BigDecimal,
        thresholdValue: BigDecimal,
        impressionData: HashMap<String, String>
    ) {
        if (revenueFromCache >= thresholdValue) {
            val shouldReportProgressively = isThresholdExists() && isStepExists() && isReportingEnabled()
            if (shouldReportProgressively) {
                var adjustedRevenue = adjustToStep(thresholdValue)
                // Ends because the step is positive here. Threshold 1.0, step 0.5, revenue 2.1,
                // unsynced: reports at 1.0, 1.5 and 2.0.
                while (adjustedRevenue <= revenueFromCache) {
                    AppLogger.log(
                        "Calculating $type, revenueFromCache >= $type threshold:  %s, comparableRevenue: %s",
                        "${formatDecimal(revenueFromCache)} >= ${formatDecimal(thresholdValue)}",
                        adjustedRevenue.toString()
                    )

                    // Each pass recomputes the delta against the base saved by the previous pass
                    // and then moves that base forward.
                    reportRevenue(adjustedRevenue, thresholdValue, impressionData)
                    adjustedRevenue += getStepSize().toString().toBigDecimal()
                }
            } else {
                AppLogger.log(
                    "Calculating $type, revenueFromCache >= $type threshold :  %s ",
                    "${formatDecimal(revenueFromCache)} >= ${formatDecimal(thresholdValue)}"
                )

                // Without progressive reporting, the whole cached total is reported in one call.
                reportRevenue(revenueFromCache, thresholdValue, impressionData)
            }
        }
    }

    /**
     * Sends the value of the calculation through [sendReport].
     *
     * This function is triggered when revenue reaches the threshold and performs
     * the following:
     * - Calculates the delta value between the current revenue and the last saved threshold.
     * - Updates the stored next threshold using the `calculateNextThreshold` function.
     * - Saves the last reported threshold value to prevent duplicate processing.
     * - Puts the delta into `impressionData` under `"value"` and sends the report.
     *
     * @param comparableRevenue The current revenue available for comparison.
     * @param thresholdValue The maximum threshold value used for comparison with the revenue.
     */
    private fun reportRevenue(
        comparableRevenue: BigDecimal,
        thresholdValue: BigDecimal,
        impressionData: HashMap<String, String>
    ) {
        //calculate delta between the revenue and the last saved threshold
        val deltaValue = formatDecimal(calculateDelta(comparableRevenue))

        // Order matters: the delta and the next threshold use the base saved by the previous
        // report, and saveThresholdValue below overwrites that base.
        calculateNextThreshold(comparableRevenue, thresholdValue)

        //save for comparison on the next dispatch
        saveThresholdValue(comparableRevenue)


        // Writes into the caller's map, replacing any earlier "value".
        impressionData["value"] = deltaValue

        // Storage is already updated here, so an exception from sendReport does not roll back the
        // saved base or the next threshold.
        sendReport(fAdsParams, impressionData)
    }

    /**
     * Adds new revenue to the cached revenue and persists the updated value.
     *
     * The updated revenue is rounded to the configured decimal scale using ceiling rounding.
     *
     * @param newRevenue The new revenue event from an ad event.
     * @return The updated cached revenue as a `BigDecimal`.
     */
    private fun addCachedRevenue(newRevenue: BigDecimal): BigDecimal {
        // Stored 0.12 plus 0.001 at scale 2 is 0.121, which CEILING stores as 0.13. The total can
        // only grow, so rounding never loses revenue.
        val updatedRevenueFromCache =
            (systemStorage.getString(getRevenueKey())
                .toBigDecimalOrZero() + newRevenue).setScale(
                getDecimalScale(), RoundingMode.CEILING
            )

        saveCachedRevenue(updatedRevenueFromCache)
        return updatedRevenueFromCache
    }

    /**
     * Handles the ad revenue event by:
     * - Parsing the revenue string into a `BigDecimal` (or 0 if null)
     * - Cumulative calculation and accumulating revenue
     * - Calculates and persists threshold if needed
     * - Dispatches revenue data if thresholds are met
     *
     * If the revenue is not a valid `BigDecimal`, the error is logged.
     * The work is run through the task executor.
     *
     * @param revenue The current revenue value (optionally null).
     * @param impressionData The impression metadata sent with the report.
     */
    fun onEventRevenue(revenue: String?, impressionData: HashMap<String, String>) {
        taskExecutor.runOnBackgroundThread {
            try {
                // A null revenue counts as 0. It still runs the threshold check against the
                // existing total. Non-numeric text throws NumberFormatException, which is caught
                // below.
                val newRevenue = revenue?.toBigDecimal() ?: BigDecimal.ZERO
                // Negative revenue is logged and never added to the total.
                if (newRevenue >= BigDecimal.ZERO){
                    AppLogger.log(
                        "Calculating $type, -------- an event revenue: %s ", newRevenue
                    )
                    val newRevenueFromCache = addCachedRevenue(newRevenue)
                    AppLogger.log(
                        "Calculating $type, newRevenueFromCache: %s ", newRevenueFromCache
                    )
                    // The threshold is computed after accumulating, so this event's revenue can
                    // already cross it.
                    if (newRevenueFromCache > 0.toBigDecimal()) {
                        autoIncreaseRevenue(
                            newRevenueFromCache,
                            calculateThreshold(),
                            impressionData
                        )
                    }
                }else {
                    AppLogger.log(
                        "Calculating $type, -------- an event revenue error: %s ", newRevenue
                    )
                }
            } catch (e: Exception) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            }catch (e: NoSuchMethodError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            }catch (e: NoSuchFieldError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            }catch (e: NoClassDefFoundError) {
                AppLogger.log("tryThreadSafety error: %s ", e.localizedMessage)
            }


        }
    }

    /**
     * Returns the current saved revenue as a Double for external queries.
     * @return Current revenue value as Double
     */
    fun getSavedRevenue(): Double {
        // Converting to Double can lose digits of the stored decimal total.
        return systemStorage.getString(getRevenueKey())
            .toBigDecimalOrZero().toDouble()
    }

}
