/*
 * Chooses, from a list of MAX adapters, the one reporting the highest revenue, and logs each
 * adapter's price and revenue along the way.
 */
package app.ads

import logging.AppLogger
import app.nativead.mediation.MaxAdapter
import com.lanbezo.applovinmax.TimeConversions.isNonNegativeDouble
import java.math.BigDecimal

class BannerSelector {
    companion object {

        @Suppress("SameParameterValue")
        fun getBannerWithMaxRevenue(arrayOfBannersAPI: List<MaxAdapter>, logPrices: Boolean): MaxAdapter? {
            AppLogger.log("[Banner adapter] getBannerWithMaxRevenue: %s ", arrayOfBannersAPI.size)
            var revenue: Double
            // Starting below zero lets the first accepted revenue, even 0.0, become the maximum.
            var maxRevenue = -1.0
            var showBanner: MaxAdapter? = null
            for (bannerAPI in arrayOfBannersAPI) {
                revenue = bannerAPI.getRevenue()
                // When logging is off, both values are the placeholder -1 instead of formatted
                // prices.
                val logPricesBefore = if (logPrices) BigDecimal.valueOf(bannerAPI.getPrice()).toPlainString() else -1
                val fmtPricesAfter = if (logPrices) BigDecimal.valueOf(revenue).toPlainString() else -1

                AppLogger.log("[Banner adapter] getBannerWithMaxRevenue: item %s, pr before= %s, pr after= %s", bannerAPI.getNetworkName(), logPricesBefore, fmtPricesAfter)

                if (isNonNegativeDouble(revenue)) {
                    // The strict comparison keeps the earlier adapter on ties, so revenues 0.5,
                    // 0.8, 0.8 pick the second.
                    if (revenue > maxRevenue) {
                        showBanner = bannerAPI
                        maxRevenue = revenue
                    }
                }
            }
            // Null when the list is empty or no revenue passes isNonNegativeDouble.
            return showBanner
        }
    }
}
