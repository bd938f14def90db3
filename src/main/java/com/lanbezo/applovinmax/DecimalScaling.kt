package com.lanbezo.applovinmax

import java.math.BigDecimal
import java.math.RoundingMode

/** BigDecimal scaling that falls back to zero on NumberFormatException. */
object DecimalScaling {
    /** Convert a Long to a BigDecimal with [scale] decimal places (2 by default). */
    @JvmStatic
    fun toScaledDecimal(value: Long, scale: Int = 2, roundingMode: RoundingMode = RoundingMode.HALF_EVEN): BigDecimal =
        try { BigDecimal(value).setScale(scale, roundingMode) } catch (e: NumberFormatException) { BigDecimal.ZERO.setScale(scale, roundingMode) }
}
