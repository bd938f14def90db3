package com.almedex.applovinmax

/**
 * Helper class to get revenue as Double and as String
 * */
internal data class FAdsRevenueDataModel(
    val doubleRevenue: Double,
    val stringRevenue: String
) {
    /**
     * Uses the data-class format, listing both revenue fields.
     */
    override fun toString(): String {
        return "FAdsRevenueDataModel(doubleRevenue=$doubleRevenue, stringRevenue=$stringRevenue)"
    }
}
