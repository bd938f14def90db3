/*
 * Converts a millisecond count into seconds, truncated to a requested number of decimal places.
 */
package com.almedex.fadskit.sdk.common

import com.almedex.fadskit.sdk.analytics.AnalyticsFactoryEvents
import com.almedex.fadskit.sdk.analytics.FadsKitEventsManager
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Object contains utils functions for working with time or date values
 */
object DateTimeUtils {

    /**
     * Converts milliseconds to seconds with required accuracy
     * @param milliseconds millis value
     * @param scaleMode scale
     */
    @JvmStatic
    @Synchronized
    fun millisecondsToSeconds(milliseconds: Long, scaleMode: Int): Double {
        return try {
            // The sign is dropped, so -1500 and 1500 give the same result.
            val absMillis = if (milliseconds < 0) -milliseconds.toDouble() else milliseconds.toDouble()
            // Division happens in double before scaling, and DOWN truncates: 1999 ms with scale 1
            // gives 1.9, not 2.0.
            BigDecimal(absMillis / 1000)
                .setScale(scaleMode, RoundingMode.DOWN).toDouble()
        } catch (ex: Exception) {
            // On failure an ad_assert event carrying the class name, the message and the input
            // millis is sent, then the error is logged and 0.0 is returned.
            FadsKitEventsManager.sendFadsEvent(
                "ad_assert",
                AnalyticsFactoryEvents.fadsEventApAssertError(
                    this.javaClass.name,
                    null,
                    ex.message.toStringWithColon() + milliseconds
                ),
                2
            )
            LogManager.log(
                LogMessages.PARSING_DATE_ERROR.text,
                ex.localizedMessage ?: ""
            )
            0.0
        }
    }
}
