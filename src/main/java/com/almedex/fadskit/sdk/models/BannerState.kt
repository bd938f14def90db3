/*
 * Snapshot of one banner load: view, error, loading state, bid data and network details, where
 * only the line-item network model stays mutable.
 */
package com.almedex.fadskit.sdk.models

import android.view.View
import com.almedex.fadskit.sdk.logs.LogMessages

data class BannerState (
    val view: View? = null,
    val error: LogMessages? = null,
    val loadingState: LoadingState =  LoadingState.NONE,
    val biddingDataModel: BiddingDataModel? = null,
    val networkName: String = "",
    val liidNetworkId: Int = -1,
    val creativeId: String? = null,
    private var networkModelLineItem : LineItemNetworksModel? = null,
    val realRevenueFromNetwork: String? = null

){
    /**
     * Both accessors lock this instance, so reads see writes from other threads.
     */
    @Synchronized
    fun readNetworkModel() = networkModelLineItem
    @Synchronized
    fun setUpNetworksModel(modelLineItem: LineItemNetworksModel?) {
        networkModelLineItem = modelLineItem
    }
}
