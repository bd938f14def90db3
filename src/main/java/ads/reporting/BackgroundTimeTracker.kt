/*
 * Measures how long after a tracked ad event the app stops, and reports that as a "time_" event.
 * start records the event, a copy of its params and a start time. recordTouch and resume record
 * their own timestamps, and stop checks them and sends the report before clearing the timing
 * fields. Every method is a no-op unless IS_CLICK_RESUME_TIME_HANDLER is enabled. All times come
 * from SystemClock.elapsedRealtime, so they count time in deep sleep and do not change when the
 * wall clock changes.
 */
package ads.reporting

import android.os.SystemClock
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.FAdsParams
import app.features.FeatureChecker
import app.features.FeatureFlag
import logging.AppLogger
import java.util.HashMap

internal class BackgroundTimeTracker(
    private val listener: FAdsApplovinMaxListener?,
    private val featureFlagProvider: FeatureChecker,
    private val fAdsParams: FAdsParams
) : TimeTracker {

    /**
     * -1 marks a field as unset, and areAllSet treats that value as missing.
     */
    private var startTime = -1L
    private var touchTime = -1L
    private var touchX = TOUCH_MISSING
    private var touchY = TOUCH_MISSING
    private var resumeTime = -1L
    private var stopTime = -1L
    /**
     * resetState does not clear the event name, params or stopTime. They stay until the next start
     * overwrites them.
     */
    private var eventName: String? = null
    private var eventParams: HashMap<String, String>? = null

    /**
     * With startTime unset, the difference is the uptime plus one, so this passes, and stop falls
     * through to resetState without reporting.
     */
    private fun isSessionLongEnough(): Boolean =
        getElapsedRealtime() - startTime >= MIN_SESSION_MS

    private fun resetState() {
        startTime = -1L
        touchTime = -1L
        touchX = TOUCH_MISSING
        touchY = TOUCH_MISSING
        resumeTime = -1L
    }

    private fun getElapsedRealtime(): Long =
        SystemClock.elapsedRealtime()

    private fun isEnabled(): Boolean =
        featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_CLICK_RESUME_TIME_HANDLER)

    override fun recordTouch(x: Float, y: Float) {
        if (isEnabled()) {
            touchTime = getElapsedRealtime()
            // Coordinates are truncated to whole units before being stored.
            touchX = x.toLong()
            touchY = y.toLong()
        }
    }

    override fun resume() {
        if (isEnabled()) {
            resumeTime = getElapsedRealtime()
        }
    }

    override fun start(event: String, params: Map<String, String>) {
        if (isEnabled()) {
            eventName = event
            // Copied, so the keys sendEvent adds never reach the caller's map.
            eventParams = HashMap(params)
            startTime = getElapsedRealtime()
        }
    }

    override fun stop() {
        // A stop less than 100 ms after start returns without resetting, so the recorded state
        // carries over to the next stop.
        if (isEnabled() && isSessionLongEnough()) {
            // Report only when the app came back after the tracked event.
            val isSync = areAllSet(resumeTime, startTime)
            if (isSync) {
                stopTime = getElapsedRealtime()
                // For example, start at 5000 and stop at 8200 give ms_from_background 3200.
                val backgroundMs = stopTime - startTime
                // With a touch at 7000 and a stop at 8200 this is 1200. Without a touch it stays
                // -1, and the key is omitted.
                val touchMs = if (areAllSet(touchTime)) stopTime - touchTime else -1L
                sendEvent(eventName, eventParams, backgroundMs, touchMs, touchX, touchY)
            }
            resetState()
        }
    }

    private fun areAllSet(vararg values: Long): Boolean =
        values.all { it != -1L }

    private fun sendEvent(
        event: String?,
        params: HashMap<String, String>?,
        msFromBackground: Long,
        msFromCoordinates: Long,
        x: Long,
        y: Long
    ) {
        if (event != null && params != null) {
            // This writes into the stored eventParams map itself, so a later stop before a new
            // start reuses it with these keys overwritten.
            params["event"] = "time_" + event
            params["ms_from_background"] = msFromBackground.toString()

            if (areAllSet(msFromCoordinates)) {
                params["ms_from_coordinates"] = msFromCoordinates.toString()
            }

            try {
                if (areAllSet(x)) {
                    // x is scaled to ten-thousandths of the configured width. For example, x 540
                    // with width 1080 gives lastx 5000. A missing config or a zero width leaves
                    // the key out.
                    val width = fAdsParams.getFAdsBannerSizeConfig()?.left ?: 0
                    if (width > 0) {
                        val scaledX: Long = 10000L * x / width
                        params["lastx"] = scaledX.toString()
                    }
                }
                if (areAllSet(y)) {
                    val height = fAdsParams.getFAdsBannerSizeConfig()?.top ?: 0
                    if (height > 0) {
                        val scaledY: Long = 10000L * y / height
                        params["lasty"] = scaledY.toString()
                    }
                }
            } catch (e: Exception) {
                AppLogger.log(
                    "FAdsBackgroundTimeTrackingUseCase, sendEvent error: %s ",
                    e
                )
            }

            if (listener != null) {
                listener.FAdsEvent("ad_sdk_data", params, FAdsEventLevel.DEFAULT.level)
            }
        }
    }

    private companion object {

        const val MIN_SESSION_MS = 100L
        const val TOUCH_MISSING = -1L
    }
}
