/*
 * Keeps per-day banner impression, click and quick-return counters in storage and decides, through
 * BannerCtrEvaluator, whether the configured click-treatment ad unit replaces the caller's ad
 * unit. start runs the evaluation on a background thread and stores the outcome in ctrApplyPending
 * before posting the callback to the UI thread. resolveAdUnit reads that flag, so it returns the
 * fallback until a positive evaluation has finished. recordClick, recordLeaveTime and
 * checkQuickReturn share three atomic timestamps: a return is counted as quick only when a click
 * and a leave were both recorded and the return falls within the configured timeout of the click.
 * The four recording methods do nothing while the click-treatment flag is off.
 */
package app.ads.bidmachine

import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.NullSafeUtils
import com.lanbezo.applovinmax.KeyValueStore
import com.lanbezo.applovinmax.TaskScheduler
import com.lanbezo.applovinmax.TimeConversions.secondsToMillis
import app.network.DateTimeHelper
import app.features.FeatureChecker
import app.features.FeatureFlag
import logging.AppLogger
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Collects banner impression, click and quick-return counts and decides whether
 * the CTR ad unit should be used.
 */
class BannerCtrController(
    private val evaluator: BannerCtrEvaluator,
    private val params: FAdsParams,
    private val featureFlags: FeatureChecker,
    private val taskExecutor: TaskScheduler,
    private val storage: KeyValueStore,
    private val dateTimeManager: DateTimeHelper,
) {
    /**
     * Epoch-millisecond timestamps; 0 means "not recorded yet", which checkQuickReturn tests
     * through allNonZero. None of the three is ever reset, so each comparison uses the most recent
     * click and leave.
     */
    private val lastClickTime = AtomicLong(0L)
    private val lastLeaveTime = AtomicLong(0L)
    private val lastReturnTime = AtomicLong(0L)
    /**
     * Set only by applyCtrAndRun, read by resolveAdUnit and cleared by disableFeature.
     */
    private val ctrApplyPending = AtomicBoolean()
    /**
     * Lets writeFeatureLaunchDate consult storage once per instance instead of on every
     * impression.
     */
    private val launchDateWritten = AtomicBoolean()
    /**
     * Combined with the stored applied flag, this keeps markCtrApplied from notifying the listener
     * more than once.
     */
    private val segmentEntered = AtomicBoolean(false)
    /**
     * Assigned in start; it stays null until start has been called, and then markCtrApplied and
     * the evaluator send no events.
     */
    private var listener: FAdsApplovinMaxListener? = null

    /** Configured timeout (in ms) within which a return to the app counts as a "quick return". */
    private val quickReturnTimeoutMs: Long
        get() = secondsToMillis(params.clickTreatment?.timeQuickReturn ?: 5L)

    /**
     * Evaluates CTR protection on a background thread and, if the click treatment is enabled,
     * then invokes [callback] on the UI thread.
     */
    fun start(
        callback: () -> Unit,
        listener: FAdsApplovinMaxListener,
    ) {
        // The listener is stored before the background task runs, so applyCtrAndRun can hand it to
        // the evaluator.
        setListener(listener)
        taskExecutor.runOnBackgroundThread {
            // When the feature is off, the callback is never invoked.
            if (isClickTreatmentEnabled()) {
                applyCtrAndRun(callback)
            }
        }
    }

    /**
     * Returns the CTR ad unit only when the feature is on, a positive evaluation is pending and
     * the configured unit is non-empty; otherwise it returns fallbackAdUnit.
     */
    fun resolveAdUnit(fallbackAdUnit: String): String {
        if (isClickTreatmentEnabled() && ctrApplyPending.get()) {
            val ctrAdUnit = params.clickTreatment?.adUnit
            if (ctrAdUnit != null && NullSafeUtils.isNotEmpty(ctrAdUnit)) {
                // Records the segment entry the first time the CTR unit is actually handed out,
                // not when the evaluation passes.
                markCtrApplied(ctrAdUnit)
                return ctrAdUnit
            }
        }
        return fallbackAdUnit
    }

    fun recordImpression() {
        if (isClickTreatmentEnabled()) {
            // Counters are keyed by day so the evaluator can sum any range of days. The date
            // pattern must match the one the evaluator uses.
            val key = "fads_banner_ctr_impression_" + currentDateKey
            val updated = incrementCounter(key)
            // The count is stored as a decimal string, which is the format the evaluator parses
            // back with toLong.
            storage.putString3(key, updated)
            // Stores the feature launch date if none is stored yet.
            writeFeatureLaunchDate()
        }
    }

    fun recordClick() {
        if (isClickTreatmentEnabled()) {
            // The click time is stamped before counting so that a later checkQuickReturn measures
            // from this click.
            lastClickTime.set(dateTimeManager.currentTimeMillis())
            val key = "fads_banner_ctr_click_" + currentDateKey
            val updated = incrementCounter(key)
            storage.putString3(key, updated)
            logTimestamps()
        }
    }

    fun recordLeaveTime() {
        if (isClickTreatmentEnabled()) {
            lastLeaveTime.set(dateTimeManager.currentTimeMillis())
            logTimestamps()
        }
    }

    fun checkQuickReturn() {
        if (isClickTreatmentDisabled()) return

        // Also true when no click was ever recorded, because now minus 0 is far above 100 ms;
        // allNonZero then rejects that case.
        val isClickTimeNotQuickCurrentExpression = isClickDurationSufficient()

        // Example with a 5000 ms timeout: a click at t and a return at t+3000 give a difference of
        // 3000 ≤ 5000, so a quick return is stored. A return at t+8000 is only logged.
        if (isClickTimeNotQuickCurrentExpression && allNonZero(lastLeaveTime.get(), lastClickTime.get())) {
            // Stored only for logTimestamps; the difference below is measured from the click, not
            // from the leave.
            lastReturnTime.set(dateTimeManager.currentTimeMillis())
            val diffReturnAndClickTime = lastReturnTime.get() - lastClickTime.get()
            val quickReturnTimeInMsFromConfig = quickReturnTimeoutMs

            if (diffReturnAndClickTime <= quickReturnTimeInMsFromConfig) {
                storeQuickReturnClick()
            } else {
                logCountState(
                    "returnToTheApp",
                    "$diffReturnAndClickTime ms, timeQuickReturn: $quickReturnTimeInMsFromConfig",
                )
            }
            logTimestamps()
        }
    }

    fun disableFeature() {
        // Runs on the background thread used by start, so it is queued with any pending
        // evaluation. Once the pending flag is cleared, resolveAdUnit returns the fallback.
        taskExecutor.runOnBackgroundThread {
            // Reset all storage
            storage.clear3()
            ctrApplyPending.set(false)
            AppLogger.log("BANNER_CTR_PROTECTION: handleFeatureDisabledState.")
        }
    }

    // ------------------------------------------------------------------
    // Private logic
    // ------------------------------------------------------------------

    private fun isClickTreatmentEnabled() = featureFlags.isFeatureEnabled(FeatureFlag.IS_CLICK_TREATMENT_FOR_BANNER)

    private fun isClickTreatmentDisabled() = !isClickTreatmentEnabled()

    private fun setListener(listener: FAdsApplovinMaxListener) {
        this.listener = listener
    }

    private fun getListener(): FAdsApplovinMaxListener? = listener

    private fun storeQuickReturnClick() {
        // Rechecks the flag because the feature can be switched off between the caller's check and
        // this call.
        if (isClickTreatmentDisabled()) return

        val key = "fads_banner_ctr_quick_return_click_" + currentDateKey
        val updated = incrementCounter(key)
        storage.putString3(key, updated)
        AppLogger.log("BANNER_CTR_PROTECTION: storeQuickReturnClick: %s", updated)
    }

    /** Marks the user as inside the CTR protection segment and notifies the listener. */
    private fun markCtrApplied(ctrProtectedAdUnit: String) {
        // The stored flag persists across instances, so the listener is notified only on the first
        // application. trackCtrLeftSegment in the evaluator sets it back to false, which lets a
        // later application notify again.
        if (segmentEntered.get() || storage.getBoolean("fads_banner_ctr_applied")) return

        storage.putBoolean3("fads_banner_ctr_applied", true)
        // With no listener, the applied flag is still written but segmentEntered stays false and
        // no event is sent.
        getListener()?.let { safeListener ->
            segmentEntered.set(true)
            safeListener.FAdsABTestFeatureEngaged("FAdsAB-CTRBanner", true)
            evaluator.notifyCtrDefined(safeListener, ctrProtectedAdUnit)
        }
    }

    /** Requires at least 100 ms between the last click and now. */
    private fun isClickDurationSufficient(): Boolean {
        val currentTime = dateTimeManager.currentTimeMillis()

        // Example: a click at 1000 and now at 1050 gives 50 < 100, so the return is ignored.
        return (currentTime - lastClickTime.get()) >= 100L
    }

    /**
     * Returns true for an empty argument list.
     */
    private fun allNonZero(vararg values: Long): Boolean = values.all { it != 0L }

    private fun storeSegmentEntryDate() {
        // The evaluator reports 0 for a missing or non-positive date, so an existing entry date is
        // never overwritten. trackCtrLeftSegment resets it to 0, which lets a new date be stored
        // on re-entry.
        val existingDate = evaluator.ctrAppliedDate
        val currentTime = dateTimeManager.getCalendar().timeInMillis

        if (existingDate == 0L) {
            storage.putLong3("fads_banner_ctr_applied_date", currentTime)

            if (params.isLogged()) {
                AppLogger.log(
                    "BANNER_CTR_PROTECTION: storeDateWheUserGotIntoSegment: %s",
                    dateTimeManager.formatDateWithPattern(currentTime, "dd_MM_yyyy"),
                )
            }
        }
    }

    /** Stores the launch date if none is stored yet; checked once per instance. */
    private fun writeFeatureLaunchDate() {
        if (launchDateWritten.get()) return

        // The flag is set before the storage check, so storage is not read again even when a date
        // already exists.
        launchDateWritten.set(true)

        // A value of 0 or less means no launch date is stored; an existing date keeps the
        // impression-sum window anchored at the first launch.
        if (evaluator.featureLaunchDate <= 0) {
            val launchTime = dateTimeManager.currentTimeMillis()

            storage.putLong3("fads_banner_ctr_launch_date", launchTime)
            if (params.isLogged()) {
                AppLogger.log("BANNER_CTR_PROTECTION: writeFeatureLaunchDate: %s ", dateTimeManager.formatDate(launchTime))
            }
        }
    }

    // ------------------------------------------------------------------
    // Storage helpers
    // ------------------------------------------------------------------

    /**
     * Reads the numeric string at [key] and returns it incremented by 1.
     *
     * @return the updated count as a plain decimal string
     */
    private fun incrementCounter(key: String): String {
        val current =
            try {
                // A missing, blank or non-numeric value counts as 0. For example, "41" becomes
                // "42" and "abc" becomes "1".
                storage.getString(key).takeIf { NullSafeUtils.isNotBlank(it) }?.let { BigDecimal(it) } ?: BigDecimal.ZERO
            } catch (e: NumberFormatException) {
                BigDecimal.ZERO
            }
        // Adding ONE to an integer value keeps scale 0, and toPlainString avoids exponent
        // notation, so the evaluator's toLong can parse the result.
        val result = current.add(BigDecimal.ONE).toPlainString()

        // Logs unconditionally, unlike the helpers that check params.isLogged().
        logCountState(key, result)

        return result
    }

    private fun logCountState(
        key: String,
        countAsString: String,
    ) {
        AppLogger.log("BANNER_CTR_PROTECTION:logCountState: %s, %s", key, countAsString)
    }

    private fun logTimestamps() {
        if (params.isLogged()) {
            AppLogger.log(
                "BANNER_CTR_PROTECTION: click Time: value: %s | formatted time %s",
                lastClickTime.get(),
                dateTimeManager.formatDate(lastClickTime.get()),
            )
            AppLogger.log(
                "BANNER_CTR_PROTECTION: leave Time: value: %s | formatted time %s",
                lastLeaveTime.get(),
                dateTimeManager.formatDate(lastLeaveTime.get()),
            )
            AppLogger.log(
                "BANNER_CTR_PROTECTION: return Time: value: %s | formatted time %s",
                lastReturnTime.get(),
                dateTimeManager.formatDate(lastReturnTime.get()),
            )
        }
    }

    private fun logNeedToApply() {
        AppLogger.log("BANNER_CTR_PROTECTION: need to Apply CTR Ad Unit: %s", ctrApplyPending.get())
    }

    // ------------------------------------------------------------------
    // Evaluation and date helpers
    // ------------------------------------------------------------------

    private fun applyCtrAndRun(done: () -> Unit) {
        // Runs on the background thread. The evaluator may write storage here, for example
        // clearing the applied state when the segment ends.
        val shouldApplyCTR = evaluator.evaluateCtrProtection(getListener())

        if (shouldApplyCTR) {
            // A positive result without a configured ad unit is treated as negative. The entry
            // date is stored before the flag becomes visible.
            if (NullSafeUtils.isNotEmpty(params.clickTreatment?.adUnit)) {
                storeSegmentEntryDate()
                ctrApplyPending.set(true)
            } else {
                ctrApplyPending.set(false)
            }
        } else {
            ctrApplyPending.set(false)
        }

        logNeedToApply()
        // The callback is posted after the flag is settled, so UI-thread code that calls
        // resolveAdUnit sees the final value.
        taskExecutor.runOnUiThreadBanner { done.invoke() }
    }

    /**
     * Must use the same pattern as the evaluator's sumMetricOverPeriod, or the counters written
     * here would not be found.
     */
    private val currentDateKey get() = dateTimeManager.formatCalendar(dateTimeManager.getCalendar(), "dd_MM_yyyy")
}
