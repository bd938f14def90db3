package com.lanbezo.applovinmax

/**
 * Holder for four string settings and two flags.
 *
 * Writes to [appKey] are synchronized.
 */
class SdkConfig {
    /**
     * Only this setter locks; reads and the other fields do not.
     */
    @set:Synchronized
    var appKey: String = ""

    var userId: String = ""
    var sessionId: String = ""
    var region: String = ""
    var consentGranted: Boolean = false
    var subscribed: Boolean = false
}
