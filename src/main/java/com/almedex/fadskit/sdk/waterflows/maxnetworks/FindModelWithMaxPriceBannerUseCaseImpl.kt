/*
 * Picks which banner line item to try next from a deque of networks and keeps that choice in
 * FadsKitRepository as the banner max-networks model. getNextNetworkWithMaxPrice reads the banner
 * loading state. After a failure it moves one step past the stored model; otherwise it starts
 * again from the head of the deque. enableStateAllNetworksFailed stores the tail element and hands
 * the configured banner failure delays to the caller.
 */
package com.almedex.fadskit.sdk.waterflows.maxnetworks

import com.almedex.fadskit.sdk.common.lastIndex
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.storage.FadsKitRepository

import java.util.concurrent.LinkedBlockingDeque

class FindModelWithMaxPriceBannerUseCaseImpl(private val fadsKitRepository: FadsKitRepository) :
    IFindModelWithMaxPriceUseCase {

    /**
     * Locks on this instance, so callers sharing one use case read the stored model and write its
     * successor together.
     */
    @Synchronized
    override fun getNextNetworkWithMaxPrice(sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>): LineItemNetworksModel? =
        if (loadingState() == LoadingState.TIMER_FAILED || loadingState() == LoadingState.FAILED) {
            // Gives -1 when the stored model is null or not in the deque, which sends control to
            // the reset branch below.
            val index = sortedNetworks.indexOf(fadsKitRepository.getBannerMaxNetworksModel())
            if (index >= 0 && index + 1 < sortedNetworks.lastIndex()) {
                sortedNetworks.elementAt(index + 1).also { fadsKitRepository.setBannerMaxNetworksModel(it) }
            } else if (index >= 0 && index + 1 == sortedNetworks.lastIndex()) {
                sortedNetworks.elementAt(index + 1).also { fadsKitRepository.setBannerMaxNetworksModel(it) }
            } else {
                sortedNetworks.firstOrNull()?.let { default ->
                    fadsKitRepository.setBannerMaxNetworksModel(default)
                }
                fadsKitRepository.getBannerMaxNetworksModel()
            }
        } else {
            sortedNetworks.firstOrNull()?.let { default ->
                defaultSate(default)
            }
        }

    override fun enableStateAllNetworksFailed(
        callback: (ArrayList<Float>) -> Unit,
        sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        sortedNetworks.lastOrNull()?.let {
            defaultSate(it)
        }
        fadsKitRepository.getFadsSettings()?.bannerFads?.also { banerFads ->
            callback(banerFads.delayFailed)
        }
    }

    private fun loadingState() = fadsKitRepository.getBannerLoadingState()

    private fun defaultSate(modelLineItem: LineItemNetworksModel): LineItemNetworksModel? {
        fadsKitRepository.setBannerMaxNetworksModel(modelLineItem)
        return fadsKitRepository.getBannerMaxNetworksModel()
    }
}
