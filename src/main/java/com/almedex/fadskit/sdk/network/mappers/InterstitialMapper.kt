/*
 * Copies the interstitial section ("interstitial" or "wi") of a config JSON into an
 * InterstitialModel. It replaces the model's network line items with what NetworksModelMapper
 * parses and stores the waterfall id. Errors are logged and reported as Result.Success(false),
 * which is the only time the callback runs.
 */
package com.almedex.fadskit.sdk.network.mappers

import com.almedex.fadskit.sdk.common.clearAddAll
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.network.Result
import org.json.JSONObject

class InterstitialMapper(
    private val networksModelMapper: NetworksModelMapper
) {
    fun parsingInterstitialValues(
        json: JSONObject,
        model: InterstitialModel?,
        callback: (Result<Boolean>) -> Unit
    ) {
        try {

            if (model != null) {
                if (json.has("interstitial") or json.has("wi")) {
                    // Falls back to "wi" when "interstitial" is missing or not an object. A null
                    // result makes the isNull call below throw, and the catch handles it.
                    val jsonAdContent = json.optJSONObject("interstitial")
                        ?: json.optJSONObject("wi")

                    // "networks" is chosen only when it holds a non-null value. Otherwise "ns" is
                    // passed even if that key is absent, and the outcome then depends on
                    // parsingNetworksValue.
                    val serveAdsFormatStr =
                        if (jsonAdContent.isNull("networks")) "ns" else {
                            "networks"
                        }
                    model.networkModelLineItems.clearAddAll(
                        networksModelMapper.parsingNetworksValue(
                            serveAdsFormatStr, jsonAdContent
                        )
                    )

                    if (jsonAdContent.has("waterfallid")) {
                        model.waterFallId.set(jsonAdContent.getLong("waterfallid"))
                    }

                    // Read after "waterfallid", so "wid" wins when both are present.
                    if (jsonAdContent.has("wid")) {
                        model.waterFallId.set(jsonAdContent.getLong("wid"))
                    }
                    LogManager.log(LogMessages.PARSING_CONFIG_INTERSTITIAL_OK.text)
                }
                // Logged whenever model is non-null, so a present section produces this message
                // twice.
                LogManager.log(LogMessages.PARSING_CONFIG_INTERSTITIAL_OK.text)
            }
        } catch (e: Exception) {
            LogManager.log(
                "${LogMessages.PARSING_CONFIG_INTERSTITIAL_ERROR.text}" +
                        "\n ${e.localizedMessage}"
            )
            callback.invoke(Result.Success(false))
        }
    }
}
