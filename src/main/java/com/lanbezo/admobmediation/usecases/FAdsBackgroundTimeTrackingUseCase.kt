/*
 * Measures how long after a tracked click the app comes back to the foreground and reports it as
 * an "ad_sdk_data" event. onClickEvent stores the event name, a copy of its params and the click
 * time; onTouchPosition stores the latest touch time and coordinates; onBackground stores the
 * background time. onForeground sends the event only if at least minResumeMs have passed since the
 * click and both the click and background times are set, then clears the timestamps. All times
 * come from SystemClock.elapsedRealtime, and unsetValue (-1) marks a value not yet recorded. Each
 * of the four tracker methods does nothing while IS_CLICK_RESUME_TIME_HANDLER is off.
 */
package com.lanbezo.admobmediation.usecases

import android.os.SystemClock
import com.lanbezo.admobmediation.FAdsPriority
import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.featureprovider.FeatureFlag
import com.lanbezo.admobmediation.featureprovider.FeatureGate

internal class FAdsBackgroundTimeTrackingUseCase(
    private val listener: FAdsAdmobMediationListener?,
    private val featureFlagProvider: FeatureGate,
    private val params: FAdsParams
) : FAdsBackgroundTracker {

    private var currentEventName: String? = null
    private var currentEventParams: HashMap<String, String>? = null

    private var eventClickTimestamp: Long = FAdsTimingConstants.unsetValue
    private var lastTouchTimestamp: Long = FAdsTimingConstants.unsetValue
    private var backgroundTimestamp: Long = FAdsTimingConstants.unsetValue
    private var resumeTimestamp: Long = FAdsTimingConstants.unsetValue
    private var lastX: Long = FAdsTimingConstants.unsetValue
    private var lastY: Long = FAdsTimingConstants.unsetValue

    /**
     * Leaves resumeTimestamp and the stored event name and params untouched; clearing
     * eventClickTimestamp means a later foreground without a new click sends nothing.
     */
    private fun resetTimestamps() {
        eventClickTimestamp = FAdsTimingConstants.unsetValue
        lastTouchTimestamp = FAdsTimingConstants.unsetValue
        backgroundTimestamp = FAdsTimingConstants.unsetValue
        lastX = FAdsTimingConstants.unsetValue
        lastY = FAdsTimingConstants.unsetValue
    }

    private fun now(): Long = SystemClock.elapsedRealtime()
    private fun isTrackingEnabled() =
        featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_CLICK_RESUME_TIME_HANDLER)

    /**
     * Example: a click at 5000 ms and a foreground at 5080 ms give 80, below minResumeMs, so
     * onForeground returns early and keeps all state for a later resume.
     */
    private fun isResumeThresholdMet(): Boolean {
        return (now() - eventClickTimestamp) >= FAdsTimingConstants.minResumeMs
    }

    override fun onClickEvent(eventName: String, eventParams: Map<String, String>) {
        if (isTrackingEnabled()) {
            currentEventName = eventName
            // Copied so that sendEvent adds its keys to this map and not to the caller's.
            currentEventParams = HashMap(eventParams)
            eventClickTimestamp = now()
        }
    }

    override fun onBackground() {
        if (isTrackingEnabled()) {
            backgroundTimestamp = now()
        }
    }

    override fun onTouchPosition(lastX: Float, lastY: Float) {
        if (isTrackingEnabled()) {
            lastTouchTimestamp = now()
            // Coordinates are truncated, e.g. 123.7 becomes 123.
            this.lastX = lastX.toLong()
            this.lastY = lastY.toLong()
        }
    }

    override fun onForeground() {
        if (!isTrackingEnabled() || !isResumeThresholdMet())
            return

        if (hasValidValues(backgroundTimestamp, eventClickTimestamp)) {
            resumeTimestamp = now()
            // Measured from the click, not from the background time; backgroundTimestamp only has
            // to be set.
            val msFromBackground = resumeTimestamp - eventClickTimestamp
            // Without a recorded touch this stays -1, and sendEvent then omits
            // ms_from_coordinates.
            val msFromCoordinates = if (hasValidValues(lastTouchTimestamp))
                resumeTimestamp - lastTouchTimestamp
            else
                FAdsTimingConstants.unsetValue

            sendEvent(
                currentEventName,
                currentEventParams,
                msFromBackground,
                msFromCoordinates,
                lastX,
                lastY
            )
        }

        resetTimestamps()
    }

    private fun sendEvent(
        eventName: String?,
        eventParams: HashMap<String, String>?,
        msFromBackground: Long,
        msFromCoordinates: Long,
        lastX: Long,
        lastY: Long
    ) {
        if (eventName == null || eventParams == null)
            return

        eventParams["event"] = "time_$eventName"
        eventParams["ms_from_background"] = msFromBackground.toString()

        if (hasValidValues(msFromCoordinates)) {
            eventParams["ms_from_coordinates"] = msFromCoordinates.toString()
        }

        // Touch coordinates are reported relative to the banner size, scaled by coordinateScale
        try {
            if (hasValidValues(lastX)) {
                val lastxValue = params.fAdsBannerSize?.width ?: 0
                if (lastxValue > 0)
                    // Example: lastX 540 on a banner 1080 wide gives 10000 * 540 / 1080 = 5000; a
                    // missing or zero width skips the key and avoids dividing by zero.
                    eventParams["lastx"] =
                        (FAdsTimingConstants.coordinateScale * lastX / lastxValue).toString()
            }

            if (hasValidValues(lastY)) {
                val lastyValue = params.fAdsBannerSize?.height ?: 0
                if (lastyValue > 0)
                    eventParams["lasty"] =
                        (FAdsTimingConstants.coordinateScale * lastY / lastyValue).toString()
            }
        } catch (e: Exception) {
            // On failure the event is still sent with whatever keys were added so far.
            FAdsUtils.log("FAdsBackgroundTimeTrackingUseCase, sendEvent error: $e ")
        }

        listener?.FAdsEvent(
            "ad_sdk_data",
            eventParams,
            FAdsPriority.DEFAULT.priority
        )
    }

    private fun hasValidValues(vararg values: Long) =
        values.all { it != FAdsTimingConstants.unsetValue }
}
