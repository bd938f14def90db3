/*
 * Holds ten millisecond timestamps for line-item requests, bid requests and waterfall outcomes,
 * each in its own AtomicLong so threads can read and set them without locking. Every value starts
 * at 0; resetAllTimings zeroes them in place and toString renders their current values.
 */
package com.almedex.fadskit.sdk.models

import java.util.concurrent.atomic.AtomicLong

/**
 * AtomicLong keeps identity equality, so the generated equals and hashCode compare counter
 * instances rather than values, and copy() shares the same counters with the original.
 */
data class AnalyticsDomainModel(

    val startTimeRequestLineItemInMillis: AtomicLong = AtomicLong(0),
    val cachedTimeRequestInMillis: AtomicLong = AtomicLong(0),
    val cachedTimeRequestFailInMillis: AtomicLong = AtomicLong(0),
    val cachedTimeRequestTimeOutInMillis: AtomicLong = AtomicLong(0),

    val startTimeRequestBidInMillis: AtomicLong = AtomicLong(0),
    val cachedTimeRequestBidInMillis: AtomicLong = AtomicLong(0),
    val cachedTimeRequestBidFailInMillis: AtomicLong = AtomicLong(0),
    val cachedTimeRequestBidTimeOutInMillis: AtomicLong = AtomicLong(0),

    val cachedTimeWaterFallSuccessInMillis: AtomicLong = AtomicLong(0),
    val cachedTimeWaterFallFailedInMillis: AtomicLong = AtomicLong(0),

    ) {
    /**
     * Zeroes each counter in place, so every holder of these AtomicLong references sees the reset;
     * the ten sets are separate steps, not one atomic operation.
     */
    fun resetAllTimings() {
        startTimeRequestLineItemInMillis.set(0)
        cachedTimeRequestInMillis.set(0)
        cachedTimeRequestFailInMillis.set(0)
        cachedTimeRequestTimeOutInMillis.set(0)

        startTimeRequestBidInMillis.set(0)
        cachedTimeRequestBidInMillis.set(0)
        cachedTimeRequestBidFailInMillis.set(0)
        cachedTimeRequestBidTimeOutInMillis.set(0)

        cachedTimeWaterFallSuccessInMillis.set(0)
        cachedTimeWaterFallFailedInMillis.set(0)


    }

    /**
     * Interpolating an AtomicLong prints its current value, so the string is read field by field
     * rather than at one instant.
     */
    override fun toString(): String {
        return " \n AnalyticsDomainModel startTimeRequestLineItemInMillis=$startTimeRequestLineItemInMillis," +
            " cachedTimeRequestInMillis=$cachedTimeRequestInMillis," +
            " cachedTimeRequestFailInMillis=$cachedTimeRequestFailInMillis," +
            " cachedTimeRequestTimeOutInMillis=$cachedTimeRequestTimeOutInMillis," +
            " startTimeRequestBidInMillis=$startTimeRequestBidInMillis," +
            " cachedTimeRequestBidInMillis=$cachedTimeRequestBidInMillis," +
            " cachedTimeRequestBidFailInMillis=$cachedTimeRequestBidFailInMillis," +
            " cachedTimeRequestBidTimeOutInMillis=$cachedTimeRequestBidTimeOutInMillis," +
            " cachedTimeWaterFallSuccessInMillis=$cachedTimeWaterFallSuccessInMillis," +
            " cachedTimeWaterFallFailedInMillis=$cachedTimeWaterFallFailedInMillis)"
    }
}
