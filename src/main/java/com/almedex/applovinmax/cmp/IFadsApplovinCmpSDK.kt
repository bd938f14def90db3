package com.almedex.applovinmax.cmp

/**
 * CMP GDPR manager for AppLovin (MAX)
 */
interface IFadsApplovinCmpSDK
{
    // The result arrives through function instead of a return value.
    fun fAdsConsentInitialize(
            provider: String,
            userIdFromClient: String?,
            settings: FAdsApplovinMaxSettings?,
            function: (FAdsApplovinMaxConsentData) -> Unit
    )
}
