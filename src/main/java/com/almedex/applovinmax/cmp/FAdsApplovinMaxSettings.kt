package com.almedex.applovinmax.cmp

import com.applovin.sdk.AppLovinSdkSettings

/**
 * Wrapper around the AppLovin SDK settings.
 * @property appLovinSdkSettings - settings for the AppLovin SDK
 */
data class FAdsApplovinMaxSettings(
    val appLovinSdkSettings: AppLovinSdkSettings?
)
