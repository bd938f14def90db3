/*
 * Tracks which rewarded network to load next. The current pick lives in FadsKitRepository, and the
 * rewarded loading state decides the path. A failed state advances one element past the stored
 * model; any other state resets the pick to the deque head. After all networks fail, the tail is
 * stored and the rewarded failure delays go to the callback.
 */
package com.almedex.fadskit.sdk.waterflows.maxnetworks

import com.almedex.fadskit.sdk.common.lastIndex
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import com.almedex.fadskit.sdk.storage.FadsKitRepository

import java.util.concurrent.LinkedBlockingDeque

class FindModelWithMaxPriceRewardUseCaseImpl(private val fadsKitRepository: FadsKitRepository) :
    IFindModelWithMaxPriceUseCase {

    @Synchronized
    override fun getNextNetworkWithMaxPrice(sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>): LineItemNetworksModel? =
        if (loadingState() == RewardedLoadingState.TIMER_FAILED || loadingState() == RewardedLoadingState.FAILED) {
            val index = sortedNetworks.indexOf(fadsKitRepository.getRewardedMaxNetworksModel())
            if (index >= 0 && index + 1 < sortedNetworks.lastIndex()) {
                sortedNetworks.elementAt(index + 1).also { fadsKitRepository.setRewardedMaxNetworksModel(it) }
            } else if (index >= 0 && index + 1 == sortedNetworks.lastIndex()) {
                sortedNetworks.elementAt(index + 1).also { fadsKitRepository.setRewardedMaxNetworksModel(it) }
            } else {
                // Reached when the stored model is missing or has no successor within lastIndex().
                // The head is stored again. For an empty deque the repository is left as it was,
                // and its current model is returned.
                sortedNetworks.firstOrNull()?.let { default ->
                    fadsKitRepository.setRewardedMaxNetworksModel(default)
                }
                fadsKitRepository.getRewardedMaxNetworksModel()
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
        fadsKitRepository.getFadsSettings()?.rewardedFads?.also { rewardedFads ->
            callback(rewardedFads.delayFailed)
        }
    }

    private fun loadingState() = fadsKitRepository.getRewardedLoadingState()

    /**
     * Returns the value read back from the repository rather than the argument, so callers see
     * whatever the repository holds after the write.
     */
    private fun defaultSate(modelLineItem: LineItemNetworksModel): LineItemNetworksModel? {
        fadsKitRepository.setRewardedMaxNetworksModel(modelLineItem)
        return fadsKitRepository.getRewardedMaxNetworksModel()
    }
}
