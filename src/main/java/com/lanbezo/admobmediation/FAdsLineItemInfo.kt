/*
 * Holds two latencies that default to 0. Generated equals and hashCode still compare both, and
 * only toString is hand-written.
 */
package com.lanbezo.admobmediation

data class FAdsLineItemInfo(
    val lineItemLatency: Long = 0,
    val waterFallLatency: Long = 0
) {
    override fun toString(): String {
        return "FadsLineItemInfo(lineItemLatency=$lineItemLatency, waterFallLatency=$waterFallLatency)"
    }
}
