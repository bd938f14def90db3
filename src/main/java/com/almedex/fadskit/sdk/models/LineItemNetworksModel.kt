/*
 * Describes one ad network line item for use from several threads. Its scalar fields are volatile
 * or atomic, its parameter maps are synchronized maps, and its mutating and reading methods lock
 * on the instance. Bid data, network revenue and creative id are assigned through the setUp
 * methods. Server and local parameters are added, read and cleared through paired methods.
 * deepCopy builds a new instance, and equality looks only at identity and price fields.
 */
package com.almedex.fadskit.sdk.models

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class LineItemNetworksModel(

    @Volatile
    var network: String = "",

    val liid: AtomicInteger = AtomicInteger(0),

    @Volatile
    var revenue: Double = 0.0,

    @Volatile
    var orderRevenue: Double = 0.0,

    val useBidding: AtomicBoolean = AtomicBoolean(false),

    @Volatile
    var biddingPrice: Double = 0.0,

    @Volatile
    var delayExpired: Double = 0.0,

    private val serverLineItemParams: MutableMap<String, String> = Collections.synchronizedMap(hashMapOf()),

    private val localLineItemParams: MutableMap<String, String> = Collections.synchronizedMap(hashMapOf()),

    private val analyticsDomainModel: AnalyticsDomainModel = AnalyticsDomainModel(),

    biddingDataModel: BiddingDataModel? = null,

    var realRevenueFromNetwork: String? = null,

    var creativeIdFromNetwork: String? = null,

    val customBidTokensForPrebidSdk:MutableMap<String, String> = Collections.synchronizedMap(hashMapOf())

) {

    // Only changed through setUpBiddingDataModel
    var biddingDataModel: BiddingDataModel? = biddingDataModel
        private set

    /**
     * Two models are equal when network, liid value, revenue, orderRevenue, biddingPrice and the
     * two network-reported strings match. The bidding flag, delayExpired, parameter maps,
     * analytics and bid data are ignored, so two items that differ only in delayExpired compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != LineItemNetworksModel::class.java) return false

        other as LineItemNetworksModel

        if (network != other.network) return false
        if (liid.get() != other.liid.get()) return false
        if (revenue != other.revenue) return false
        if (orderRevenue != other.orderRevenue) return false
        if (biddingPrice != other.biddingPrice) return false
        if (realRevenueFromNetwork != other.realRevenueFromNetwork) return false
        if (creativeIdFromNetwork != other.creativeIdFromNetwork) return false

        return true
    }

    /**
     * Only the analytics model gets a fresh copy(). The liid and useBidding atomics and all three
     * maps are passed as the same objects, so a change made through the copy also shows in this
     * instance.
     */
    @Synchronized
    fun deepCopy(): LineItemNetworksModel {
        return LineItemNetworksModel(
            network, liid, revenue, orderRevenue,
            useBidding, biddingPrice, delayExpired, serverLineItemParams, localLineItemParams,
            analyticsDomainModel.copy(), biddingDataModel, realRevenueFromNetwork, creativeIdFromNetwork,
            customBidTokensForPrebidSdk
        )
    }

    /**
     * Hashes a subset of the fields that equals compares, leaving out biddingPrice, so equal
     * models always hash alike. liid and the vars are read at call time, so the hash changes
     * whenever they do.
     */
    override fun hashCode(): Int {
        var result = network.hashCode()
        result = 31 * result + liid.get()
        result = 31 * result + revenue.hashCode()
        result = 31 * result + orderRevenue.hashCode()
        result = 31 * result + (realRevenueFromNetwork?.hashCode() ?: 0)
        result = 31 * result + (creativeIdFromNetwork?.hashCode() ?: 0)
        return result
    }

    /**
     * Returns the held analytics instance itself, the same object that clearAnalyticsDomainModel
     * resets.
     */
    val analytics: AnalyticsDomainModel
        @Synchronized get() = analyticsDomainModel

    @Synchronized
    fun clearAnalyticsDomainModel(){
        analyticsDomainModel.resetAllTimings()
    }

    @Synchronized
    fun addNewLocalLineItemParams(params: Map<String, String>){
        localLineItemParams.putAll(params)
    }

    @Synchronized
    fun clearLocalLineItemParams(){
        localLineItemParams.clear()
    }

    /**
     * Returns the synchronized map itself rather than a snapshot, so later adds and clears show
     * through the returned reference.
     */
    @Synchronized
    fun readLocalLineItemParams(): Map<String, String> {
        return localLineItemParams
    }

    @Synchronized
    fun clearServerLineItemParams(){
        serverLineItemParams.clear()
    }

    @Synchronized
    fun addNewServerLineItemParams(params: Map<String, String>){
        serverLineItemParams.putAll(params)
    }

    @Synchronized
    fun readServerLineItemParams(): Map<String, String> {
        return serverLineItemParams
    }

    /**
     * Removing a key that is not present leaves the map unchanged.
     */
    @Synchronized
    fun removeModelFromServerLineItemParams(key: String){
        serverLineItemParams.remove(key)
    }

    /**
     * Only writer of biddingDataModel, since its setter is private.
     */
    @Synchronized
    fun setUpBiddingDataModel(bidModel: BiddingDataModel?){
        biddingDataModel = bidModel
    }

    @Synchronized
    fun setUpRealRevenueFromNetwork(revenueFromNetwork: String?){
        realRevenueFromNetwork = revenueFromNetwork
    }

    @Synchronized
    fun setUpCreativeIdFromNetwork(creativeId: String?) {
        creativeIdFromNetwork = creativeId
    }

    override fun toString(): String {
        return "LineItemNetworksModel(\n network=$network, \n liid=${liid.get()}, " +
            "\n revenue=$revenue, \n orderRevenue=$orderRevenue, \n" +
            " useBidding=$useBidding, \n biddingPrice=$biddingPrice, \n " +
            "delayExpired=$delayExpired, " +
            " \n realRevenueFromNetwork=$realRevenueFromNetwork, " +
            " \n creativeIdFromNetwork=$creativeIdFromNetwork, " +
            "\n serverLineItemParams=$serverLineItemParams, \n " +
            "localLineItemParams=$localLineItemParams, \n analyticsDomainModel=$analyticsDomainModel)"
    }
}
