/*
 * Pairs line-item and waterfall latency values, each defaulting to zero.
 */
package com.almedex.applovinmax

data class FAdsMAXLineItemInfo(
    val lineItemLatency: Long = 0,
    val waterFallLatency: Long = 0
)
