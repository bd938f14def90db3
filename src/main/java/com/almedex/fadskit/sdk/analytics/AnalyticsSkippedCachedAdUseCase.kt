/*
 * Builds the skipped-cached-ad event values for an ad type, network id and optional creative id,
 * and sends them under the given event name from the UI thread. If the values come back empty, the
 * event is logged instead of sent.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages

/**
 * This class is called trigger to send an event to analytics.
 */
internal object AnalyticsSkippedCachedAdUseCase {
    @Synchronized
    fun sendEvent(
        event: String,
        typeAd: String,
        idNetwork: Int,
        creativeId: String? = null
    ) {
        // @Synchronized covers only posting the task, because building and sending run later on
        // the UI thread. Nothing happens if the locator, executor or use case is missing.
        FadsKitServiceLocator.serviceLocator?.taskExecutor()?.runOnUiThread {
            FadsKitServiceLocator.serviceLocator?.analyticsUseCase()?.let {
                val eventValues = it.fadsEventSkipCachedAd(typeAd, idNetwork, creativeId)
                if (eventValues.isNotEmpty()) {
                    it.sendFadsEvent(event, eventValues, 2)
                } else {
                    LogManager.log(
                        LogMessages.EMPTY_EVENT_PARAMS.text,
                        event, typeAd, idNetwork, creativeId
                    )
                }
            }
        }
    }
}
