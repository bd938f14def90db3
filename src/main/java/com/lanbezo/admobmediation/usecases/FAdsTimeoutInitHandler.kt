/*
 * Contract for delaying a callback by a configured timeout, reporting the adapters that are not
 * ready after initialization, and querying the timeout flag.
 */
package com.lanbezo.admobmediation.usecases

import com.lanbezo.admobmediation.VoidCallback
import com.google.android.gms.ads.initialization.InitializationStatus

internal interface FAdsTimeoutInitHandler {
    fun initializeWithTimeout(callback: VoidCallback)
    fun onInitializationStatus(status: InitializationStatus)
    fun isCustomTimeoutEnabled(): Boolean
}
