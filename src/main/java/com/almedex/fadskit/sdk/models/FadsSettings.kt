/*
 * Holds runtime configuration, with built-in defaults, for banner, interstitial and rewarded ads,
 * logging, statistics limits and request pacing. Flags and counters are atomics and the other
 * fields are @Volatile, so one thread can change a value in place and other threads see it without
 * locking. A change spread over several fields is still not atomic as a whole.
 */
package com.almedex.fadskit.sdk.models

import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * copy() passes references, so a copy shares these atomic objects and the initializeSDKs list with
 * its source, and a change through one shows in the other. The delayNextStartWaterFlow default is
 * 15 seconds, stored as 15000 milliseconds.
 */
data class FadsSettings(
    val canReuseConfig: AtomicBoolean = AtomicBoolean(true),
    val logEnable: AtomicBoolean = AtomicBoolean(false),

    val bannerDelayLoad: AtomicInteger = AtomicInteger(3),
    val bannerDelayShow: AtomicInteger = AtomicInteger(15),
    val bannerRequestTimeOut: AtomicInteger = AtomicInteger(10),

    @Volatile var interstitialRequestTimeOut: Double = 30.0,
    val interTimeOutForRequestToShowActivity: AtomicLong = AtomicLong(6),
    val rewardedTimeOutForRequestToShowActivity: AtomicLong = AtomicLong(6),
    @Volatile var rewardedRequestTimeOut: Double = 30.0,

    val statLimitCount: AtomicInteger = AtomicInteger(1000),
    val statMinLimitCount: AtomicInteger = AtomicInteger(100),

    @Volatile var serverDate: Date? = null,

    @Volatile var missclickMaxwait: Float = 5.0F,
    val delayNextRequest: AtomicLong = AtomicLong(14400),
    @Volatile var delayInterstitialInterstitial: Float = 30F,
    @Volatile var delayRewardedInterstitial: Float = 5F,

    val delayNextStartWaterFlow: AtomicLong = AtomicLong(TimeUnit.SECONDS.toMillis(15)),

    val initializeSDKs: MutableList<InitializeSdkModel> = arrayListOf(),

    @Volatile var bannerFads: BannerFads = BannerFads(),
    @Volatile var interstitialFads: InterstitialFads = InterstitialFads(),
    @Volatile var rewardedFads: RewardedFads = RewardedFads(),

    val isAccelerationEnabled: AtomicBoolean = AtomicBoolean(false)
)
