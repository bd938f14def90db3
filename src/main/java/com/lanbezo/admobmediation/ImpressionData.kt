/*
 * Holds the details of one ad impression: ad unit, network, ad format, and revenue with its
 * precision and currency. toString labels the output ImpressionDataAdmob.
 */
package com.lanbezo.admobmediation

data class ImpressionData(
    val adUnitId: String?,
    val networkName: String?,
    val format: FAdsAdType,
    val revenue: String?,
    val precision: String?,
    val currency: String?,
)
{
    override fun toString(): String =
        "ImpressionDataAdmob(adUnitId=$adUnitId, networkName=$networkName, format=$format, revenue=$revenue, precision=$precision, currency=$currency)"
}
