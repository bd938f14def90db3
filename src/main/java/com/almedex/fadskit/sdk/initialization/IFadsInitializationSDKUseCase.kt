/*
 * Declares the contract for starting ad network SDKs in two ways: all at once from fetched
 * settings plus the banner, interstitial and rewarded models, or one line item at a time. Progress
 * is reported through an adapter-config listener and a network-finished listener. Callers can also
 * read a bid token by adapter name and check whether an adapter was already invoked.
 */
package com.almedex.fadskit.sdk.initialization

import android.content.Context

import com.almedex.fadskit.sdk.baseadapters.FadsAdapterConfigSdkInitializationListener
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener
import com.almedex.fadskit.sdk.common.system.ObjectActivity
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.RewardedModel

interface IFadsInitializationSDKUseCase {

    /**
     * Every model argument is nullable, so callers may pass only the formats they have, but both
     * listeners are required.
     */
    fun initializeSDKsByNetworkTypeFromConfig(
        context: Context,
        fadsSettings: FadsSettings?,
        bannerModel: BannerModel?,
        interstitialModel: InterstitialModel?,
        rewardedModel: RewardedModel?,
        listenerAdapterConfig: FadsAdapterConfigSdkInitializationListener,
        networkFinishedListener: FadsOnNetworkInitializationFinishedListener
    )

    fun initializeSDKbyNetworksType(
        activity: ObjectActivity,
        modelLineItem: LineItemNetworksModel?,
        adapterConfigSdkInitializationListener: FadsAdapterConfigSdkInitializationListener,
        networkFinishedListener: FadsOnNetworkInitializationFinishedListener
    )

    /**
     * Both the context and the returned token are nullable, so callers must handle a missing
     * token.
     */
    fun getBidTokenFromAdapter(context: ObjectActivity?, name: String): String?

    fun isInitializeSDKsEmpty(fadsSettings: FadsSettings?): Boolean

    fun isAdapterWasInvokedForInit(key: String): Boolean

}
