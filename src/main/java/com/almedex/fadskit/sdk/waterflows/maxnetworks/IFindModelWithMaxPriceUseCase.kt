/*
 * Contract for choosing the next network from a sorted deque of line items, and for handling the
 * case where every network has failed.
 */
package com.almedex.fadskit.sdk.waterflows.maxnetworks

import com.almedex.fadskit.sdk.models.LineItemNetworksModel

import java.util.concurrent.LinkedBlockingDeque

interface IFindModelWithMaxPriceUseCase {
    fun getNextNetworkWithMaxPrice(sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>): LineItemNetworksModel?
    fun enableStateAllNetworksFailed(
        callback: (ArrayList<Float>) -> Unit,
        sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>
    )
}
