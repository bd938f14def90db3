package com.almedex.fadskit.sdk.common

/**
 * Told when the rewarded video is enabled or disabled
 */
interface RewardedEnabledStateListener {
    fun onRewardedEnabled(isEnabled: Boolean)
}
