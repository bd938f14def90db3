/*
 * Converts revenue Doubles into BigDecimal values or plain decimal strings. Each conversion
 * catches any exception, logs it, sends an "ad_assert" event with the value and a context suffix,
 * and returns zero instead of throwing. The two @JvmStatic functions are @Synchronized on the
 * MoneyManager object, so they run one at a time.
 */
package com.almedex.fadskit.sdk.common

import com.almedex.fadskit.sdk.analytics.AnalyticsFactoryEvents
import com.almedex.fadskit.sdk.analytics.FadsKitEventsManager
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.abs

object MoneyManager {

    @JvmStatic
    @Synchronized
    fun formatRevenueFromEcmpForUnit(revenue: Double): BigDecimal {
        return try {
            val value = revenue.toString()
            // Takes the digits after the separator in Double.toString; for exponent forms such as
            // "1.0E-5" the suffix is "0E-5", so the exponent text counts toward the length.
            val valueAfterSpliterEscaped = value.substring(value.indexOf(if (value.contains(".")) '.' else ',') + 1)
            // Worked example: 1234.5 gives suffix "5", size 1 and precision 4, so 1.2345 rounds
            // HALF_EVEN to 1.234.
            val objectSize = valueAfterSpliterEscaped.length
            // keep three more significant digits than the fractional part of the input
            BigDecimal
                .valueOf(revenue / 1_000)
                .round(MathContext(objectSize + 3, RoundingMode.HALF_EVEN))
                .stripTrailingZeros()
        } catch (ex: Exception) {
            LogManager.log(LogMessages.FORMAT_REVENUE_ERROR.text, ex.localizedMessage)
            FadsKitEventsManager.sendFadsEvent(
                "ad_assert",
                AnalyticsFactoryEvents.fadsEventApAssertError(
                    this.javaClass.name,
                    null,
                    ex.message.toStringWithColon() + revenue
                ),
                2
            )
            // Zero with scale 0 is returned after any failure.
            BigDecimal(0.0)
        }

    }

    /**
     * In this extension, this.javaClass.name in the event is the receiver's class (BigDecimal),
     * not MoneyManager.
     */
    fun BigDecimal.tryToPlainString(): String {
        return try {
            this.toPlainString()
        } catch (ex: Exception) {
            LogManager.log(LogMessages.FORMAT_REVENUE_ERROR.text, ex.localizedMessage)
            FadsKitEventsManager.sendFadsEvent(
                "ad_assert",
                AnalyticsFactoryEvents.fadsEventApAssertError(
                    this.javaClass.name,
                    null,
                    ex.message.toStringWithColon() + 0.0
                ),
                2
            )
            "0.0"
        }
    }

    @JvmStatic
    @Synchronized
    fun revenueToString(revenue: Double): String {
        // abs drops the sign, so CEILING rounds every remainder upward at 5 decimal places:
        // 0.000012 becomes 0.00002, and 1.5 becomes 1.50000 and then "1.5".
        return try {
            BigDecimal
                .valueOf(abs(revenue))
                .setScale(5, RoundingMode.CEILING)
                .stripTrailingZeros()
                .toPlainString()
        } catch (ex: Exception) {
            // NaN or infinite input makes BigDecimal.valueOf throw, which lands here and yields
            // "0.0".
            LogManager.log(LogMessages.FORMAT_REVENUE_ERROR.text, ex.localizedMessage)
            FadsKitEventsManager.sendFadsEvent(
                "ad_assert",
                AnalyticsFactoryEvents.fadsEventApAssertError(
                    this.javaClass.name,
                    null,
                    ex.message.toStringWithColon() + "sdkRevenueToString"
                ),
                2
            )
            "0.0"
        }
    }
}
