/*
 * Contract for every reflectively loaded adapter: nullable bidding and SDK version strings, plus
 * network initialization that reports to a listener.
 */
package com.almedex.fadskit.sdk.baseadapters

import android.content.Context

interface FadsAdapterConfiguration {
    fun getBidding(context: Context): String?
    fun getNetworkSdkVersion(): String?

    fun initializeNetwork(
        context: Context,
        configuration: Map<String, String>,
        listenerFads: FadsOnNetworkInitializationFinishedListener
    )
}
