/*
 * Chooses the next interstitial network to load from a deque of line items and holds the current
 * choice in FadsKitRepository. When the interstitial loading state is FAILED or TIMER_FAILED, the
 * element after the stored model is returned and stored. Any other state restarts from the deque
 * head. Once every network has failed, the tail element is stored and the interstitial delayFailed
 * list from settings is passed to the callback.
 */
package com.almedex.fadskit.sdk.waterflows.maxnetworks

import com.almedex.fadskit.sdk.common.lastIndex
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.storage.FadsKitRepository

import java.util.concurrent.LinkedBlockingDeque

class FindModelWithMaxPriceInterUseCaseImpl(private val fadsKitRepository: FadsKitRepository) :
    IFindModelWithMaxPriceUseCase {

    @Synchronized
    override fun getNextNetworkWithMaxPrice(sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>): LineItemNetworksModel? =
        if (loadingState() == InterstitialLoadingState.TIMER_FAILED || loadingState() == InterstitialLoadingState.FAILED) {
            val index = sortedNetworks.indexOf(fadsKitRepository.getInterstitialMaxNetworksModel())
            // Take a deque [A, B, C] with A stored and the state FAILED. The index is 0, so B is
            // returned and stored, provided 1 does not exceed lastIndex().
            if (index >= 0 && index + 1 < sortedNetworks.lastIndex()) {
                sortedNetworks.elementAt(index + 1).also { fadsKitRepository.setInterstitialMaxNetworksModel(it) }
            } else if (index >= 0 && index + 1 == sortedNetworks.lastIndex()) {
                sortedNetworks.elementAt(index + 1).also { fadsKitRepository.setInterstitialMaxNetworksModel(it) }
            } else {
                sortedNetworks.firstOrNull()?.let { default ->
                    fadsKitRepository.setInterstitialMaxNetworksModel(default)
                }
                fadsKitRepository.getInterstitialMaxNetworksModel()
            }
        } else {
            sortedNetworks.firstOrNull()?.let {
                defaultSate(it)
            }
        }

    override fun enableStateAllNetworksFailed(
        callback: (ArrayList<Float>) -> Unit,
        sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        sortedNetworks.lastOrNull()?.let {
            defaultSate(it)
        }
        // If the settings or their interstitial section are null, the callback is not invoked.
        fadsKitRepository.getFadsSettings()?.interstitialFads?.also { interstitialFads ->
            callback(interstitialFads.delayFailed)
        }
    }

    private fun loadingState() = fadsKitRepository.getInterstitialLoadingState()

    private fun defaultSate(modelLineItem: LineItemNetworksModel): LineItemNetworksModel? {
        fadsKitRepository.setInterstitialMaxNetworksModel(modelLineItem)
        return fadsKitRepository.getInterstitialMaxNetworksModel()
    }
}
