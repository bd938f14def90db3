/*
 * Callback that receives an ad's revenue as an optional string.
 */
package ads.reporting

interface RevenueListener {

    fun onRevenue(revenue: String?)
}
