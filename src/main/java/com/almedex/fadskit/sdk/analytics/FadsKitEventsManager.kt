/*
 * Passes an analytics event name, its values and a service number to the client's FAdsKitListener
 * on the UI thread, then logs the event.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages

/**
 * @suppress
 *
 */
internal object FadsKitEventsManager {
    fun sendFadsEvent(
        event: String,
        values: HashMap<String, String>,
        service: Int
    ) {
        // The event is logged even when no delegate is set; if the locator or executor is missing,
        // neither step runs.
        FadsKitServiceLocator.serviceLocator?.taskExecutor()?.runOnUiThread {
            FadsKitServiceLocator.serviceLocator?.analyticsRepository()
                ?.fadsKitDelegate()
                ?.FAdsEvent(event, values, service)
            LogManager.log(LogMessages.FADS_EVENTS_MESSAGES.text, event, values, service)
        }
    }
}
