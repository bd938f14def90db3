/*
 * Turns the "params" or "p" object of one network entry into a string map; FadsSettingsMapper uses
 * it for each SDK initialization entry.
 */
package com.almedex.fadskit.sdk.network.mappers

import com.almedex.fadskit.sdk.common.Json
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import org.json.JSONObject

class NetworkAdParamsMapper {

    /**
     * Uses "params" unless it is missing or JSON null, and otherwise reads "p". With neither key,
     * an empty map is returned. Any exception, such as "params" being null while "p" is missing,
     * or a value that is not an object, is logged and also gives an empty map. Calls are
     * synchronized on this instance.
     */
    @Synchronized
    fun parsingNetworkParams(jsonNetworkObject: JSONObject): Map<String, String> {
        return try {
            val lineItemParams = hashMapOf<String, String>()
            if (jsonNetworkObject.has("params") or
                jsonNetworkObject.has("p")
            ) {
                lineItemParams.putAll(
                    Json.toMap(
                        jsonNetworkObject.getJSONObject(
                            if (jsonNetworkObject.isNull(
                                    "params"
                                )
                            ) "p" else "params"
                        )
                    )
                )
            }
            lineItemParams
        } catch (e: Exception) {
            LogManager.log(
                LogMessages.NETWORK_AD_PARAMS_ERROR.text,
                e.localizedMessage
            )
            hashMapOf()
        }
    }
}
