/*
 * Sets up the PubMatic OpenWrap SDK from a store URL and a logging switch. The private constructor
 * leaves the named companion's configure as the only entry point.
 */
package com.lanbezo.admobmediation.networks

import com.lanbezo.admobmediation.trySafely
import com.lanbezo.admobmediation.isNonBlank
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import java.net.URL

class PubMaticNetwork private constructor() {
    companion object PubMaticConfig {
        fun configure(storeUrl: String?, enabled: Boolean) {
            trySafely {
                // Unless isNonBlank accepts the URL, nothing is configured, including the log
                // level. A malformed URL makes URL() throw before any OpenWrap setting is applied.
                if (storeUrl.isNonBlank()) {
                    val applicationInfo = POBApplicationInfo()
                    applicationInfo.storeURL = URL(storeUrl)
                    OpenWrapSDK.setApplicationInfo(applicationInfo)
                    OpenWrapSDK.allowLocationAccess(false)

                    val logLevel = if (enabled) OpenWrapSDK.LogLevel.All else OpenWrapSDK.LogLevel.Off
                    OpenWrapSDK.setLogLevel(logLevel)
                }
            }
        }
    }
}
