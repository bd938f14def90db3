/*
 * Creates the network response mappers lazily as a small dependency chain. One
 * NetworkAdParamsMapper feeds both NetworksModelMapper and FadsSettingsMapper, and that single
 * NetworksModelMapper is shared by the banner, interstitial and rewarded mappers.
 */
package com.almedex.fadskit.sdk.injection

import com.almedex.fadskit.sdk.network.mappers.BannerMapper
import com.almedex.fadskit.sdk.network.mappers.FadsSettingsMapper
import com.almedex.fadskit.sdk.network.mappers.InterstitialMapper
import com.almedex.fadskit.sdk.network.mappers.NetworkAdParamsMapper
import com.almedex.fadskit.sdk.network.mappers.NetworksModelMapper
import com.almedex.fadskit.sdk.network.mappers.RewardedMapper

class MappersModule {

    val networkAdParamsMapper: NetworkAdParamsMapper
            by lazy {
        NetworkAdParamsMapper()

    }
    val networksModelMapper: NetworksModelMapper
            by lazy {
        NetworksModelMapper(
            networkAdParamsMapper
        )
    }
    /**
     * Reading this first builds networksModelMapper, and networkAdParamsMapper before it, if they
     * do not exist yet.
     */
    val bannerMapper: BannerMapper
            by lazy {
        BannerMapper(
            networksModelMapper
        )
    }
    val interstitialMapper: InterstitialMapper
            by lazy {
        InterstitialMapper(
            networksModelMapper
        )
    }
    val rewardedMapper: RewardedMapper
            by lazy {
        RewardedMapper(
            networksModelMapper
        )
    }
    /**
     * Holds a FadsSettingsMapper that takes the ad params mapper directly, bypassing
     * networksModelMapper.
     */
    val fadsMainParamsMapper: FadsSettingsMapper by lazy {
        FadsSettingsMapper(
            networkAdParamsMapper
        )
    }
}
