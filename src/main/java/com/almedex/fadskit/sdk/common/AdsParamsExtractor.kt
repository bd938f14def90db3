/*
 * Reads the "liid_network" entry from a map of extras as an Int. It returns -1 and logs when the
 * map is null, the key is absent or the value cannot be parsed.
 */
package com.almedex.fadskit.sdk.common

import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages

/**
 * Object exists for get extras params from [Map]
 */
object AdsParamsExtractor {
    /**
     *
     * [localExtras] - Use to collect all params passed
     */
    @JvmStatic
    @Synchronized
    fun getLiidNetwork(localExtras: Map<String, Any?>?): Int {
        return try {
            return when {
                // The value is stringified before parsing, so an Int 12 or the String "12" both
                // give 12, while a null value becomes "null" and ends in the catch.
                localExtras?.containsKey("liid_network") == true -> localExtras["liid_network"].toString().toInt()
                else -> {
                    LogManager.log(
                        LogMessages.BANNER_ADAPTER_GET_LIID_NETWORK_ID.text,
                        this.javaClass,
                        localExtras
                    )
                    -1
                }
            }
        } catch (ex: Exception) {
            LogManager.log(LogMessages.BANNER_ADAPTER_GET_LIID_NETWORK_ID.text, this.javaClass, ex.localizedMessage)
            -1
        }
    }
}
