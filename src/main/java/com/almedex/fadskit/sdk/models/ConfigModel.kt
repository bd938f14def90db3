/*
 * Runtime SDK switches for logs, banner, interstitial and rewarded ads, each an atomic flag
 * starting false.
 */
package com.almedex.fadskit.sdk.models

import java.util.concurrent.atomic.AtomicBoolean

data class ConfigModel(
    val fAdsKitLogsEnable: AtomicBoolean = AtomicBoolean(false),
    val fAdsKitBannerEnable: AtomicBoolean = AtomicBoolean(false),
    val fAdsKitInterstitialEnable: AtomicBoolean = AtomicBoolean(false),
    val fAdsKitRewardedEnable: AtomicBoolean = AtomicBoolean(false),
    @Volatile var fadsUrlConfig: String = "",
    @Volatile var fadsUrlStatistics: String? = null
)
