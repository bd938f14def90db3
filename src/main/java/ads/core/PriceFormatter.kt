/*
 * Formats a price as the "bm_pf:" prefix plus a US-locale number with exactly two decimals, e.g.
 * 1234.5 gives "bm_pf:1,234.50".
 */
package ads.core

import java.text.NumberFormat
import java.util.Locale

class PriceFormatter {
    companion object {
        const val PREFIX = "bm_pf:"
    }

    fun formatPrice(price: Double): String {
        return PREFIX + NumberFormat.getInstance(Locale.US).apply { minimumFractionDigits = 2; maximumFractionDigits = 2 }.format(price)
    }
}
