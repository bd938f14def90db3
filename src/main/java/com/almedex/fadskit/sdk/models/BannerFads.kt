/*
 * Banner timing settings: a failure-delay list defaulting to 10,000 and a 5,000 bid wait.
 */
package com.almedex.fadskit.sdk.models

data class BannerFads(
    val delayFailed: ArrayList<Float> = arrayListOf(10_000f),
    val waitBids: Float = 5_000f,
)
