package com.almedex.fadskit.sdk.common

import com.almedex.fadskit.sdk.models.RewardedState

/**
 * As a fun interface it can be given as a lambda. Deduplication then compares lambda instances, so
 * unsubscribe needs the instance that was subscribed.
 */
fun interface RewardedLoadingsStateListener {
    /**
     * Receives the loading state of rewarded
     */
    fun onRewardedState(info: RewardedState)
}
