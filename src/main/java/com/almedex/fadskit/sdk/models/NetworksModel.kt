/*
 * Holds one ad network's settings and results in volatile fields and atomic or synchronized
 * containers, so separate threads can read and write single fields. Equality and hashing cover
 * only the network name, the liid value and the four price and timing numbers; they ignore the
 * bidding flag, params and analytics model.
 */
package com.almedex.fadskit.sdk.models

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class NetworksModel(
    @Volatile var network: String = "",
    val liid: AtomicInteger = AtomicInteger(0),
    @Volatile var revenue: Double = 0.0,
    @Volatile var orderRevenue: Double = 0.0,
    val useBidding: AtomicBoolean = AtomicBoolean(false),
    @Volatile var biddingPrice: Double = 0.0,
    @Volatile var delayExpired: Double = 0.0,
    val params: MutableMap<String, String> = Collections.synchronizedMap(hashMapOf()),
    val analyticsDomainModel: AnalyticsDomainModel = AnalyticsDomainModel(),
) {
    /**
     * Fields are read one by one without a lock, so a comparison can mix values from before and
     * after a concurrent write.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NetworksModel
        if (network != other.network) return false
        // AtomicInteger keeps identity equality, so the held values are compared instead.
        if (liid.get() != other.liid.get()) return false
        if (revenue != other.revenue) return false
        if (orderRevenue != other.orderRevenue) return false
        if (biddingPrice != other.biddingPrice) return false
        if (delayExpired != other.delayExpired) return false
        return true
    }

    /**
     * Matches equals field for field; since every field used is mutable, the hash changes after
     * any write to them.
     */
    override fun hashCode(): Int {
        var result = network.hashCode()
        result = 31 * result + liid.get()
        result = 31 * result + revenue.hashCode()
        result = 31 * result + orderRevenue.hashCode()
        result = 31 * result + biddingPrice.hashCode()
        result = 31 * result + delayExpired.hashCode()
        return result
    }

    override fun toString(): String {
        // The atomics print their current values, so liid and useBidding appear as a plain number
        // and true or false.
        return "NetworksModel(\n" +
                " network=$network, \n" +
                " liid=$liid, \n" +
                " revenue=$revenue, \n" +
                " orderRevenue=$orderRevenue, \n" +
                " useBidding=$useBidding, \n" +
                " biddingPrice=$biddingPrice, \n" +
                " delayExpired=$delayExpired, \n" +
                " params=$params, \n" +
                " analyticsDomainModel=$analyticsDomainModel" +
                ")"
    }

}
