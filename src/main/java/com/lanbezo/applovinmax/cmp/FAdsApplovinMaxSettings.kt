/*
 * Wraps an optional AppLovin SDK settings object so it can be passed around as one value.
 */
package com.lanbezo.applovinmax.cmp

import com.applovin.sdk.AppLovinSdkSettings

data class FAdsApplovinMaxSettings(
    val appLovinSdkSettings: AppLovinSdkSettings?,
)
