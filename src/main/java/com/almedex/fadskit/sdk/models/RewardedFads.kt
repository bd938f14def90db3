/*
 * Holds rewarded ad settings: a list of failure delays and a bid-wait value.
 */
package com.almedex.fadskit.sdk.models

import java.util.ArrayList

data class RewardedFads(val delayFailed: ArrayList<Float> = arrayListOf(10000f), val waitBids: Float = 5000f)
