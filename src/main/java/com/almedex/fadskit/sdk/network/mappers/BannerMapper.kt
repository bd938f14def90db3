/*
 * Copies the banner section of a config JSON into an existing BannerModel. The section is looked
 * up under "banner" or "wb". Its network list is parsed by NetworksModelMapper and replaces the
 * model's line items, and its waterfall id is stored on the model. Any exception is logged and
 * reported as Result.Success(false); the callback runs only in that case.
 */
package com.almedex.fadskit.sdk.network.mappers

import com.almedex.fadskit.sdk.common.clearAddAll
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.network.Result
import org.json.JSONObject

class BannerMapper(
    private val networksModelMapper: NetworksModelMapper
) {
    /**
     * When model is null nothing is read. When the JSON has no banner section, the model stays
     * unchanged but the success line is still logged.
     */
    fun parsingBannerValues(
        json: JSONObject,
        model: BannerModel?,
        callback: (Result<Boolean>) -> Unit
    ) {
        try {

            if (model != null) {
                if (json.has("banner") or json.has("wb")) {
                    // Falls back to "wb" when "banner" is missing or not an object. If neither
                    // holds an object, the has() call below fails on null and the catch handles
                    // it.
                    val jsonAdContent =
                        json.optJSONObject("banner") ?: json.optJSONObject("wb")


                    if (jsonAdContent.has("networks") or jsonAdContent.has("ns")) {
                        // isNull is true for a missing key as well as for a JSON null, so "ns" is
                        // used whenever "networks" has no usable value.
                        val serveAdsFormatStr =
                            if (!jsonAdContent.isNull("networks")) "networks" else "ns"
                        model.networkModelLineItems.clearAddAll(
                            networksModelMapper.parsingNetworksValue(
                                serveAdsFormatStr, jsonAdContent
                            )
                        )
                    }

                    if (jsonAdContent.has("waterfallid")) {
                        model.waterFallId.set(jsonAdContent.getLong("waterfallid"))
                    }

                    // This is read after "waterfallid", so "wid" wins when both keys are present.
                    if (jsonAdContent.has("wid")) {
                        model.waterFallId.set(jsonAdContent.getLong("wid"))
                    }
                }
                LogManager.log(LogMessages.PARSING_CONFIG_BANNER_OK.text, "$model")
            }
        } catch (e: Exception) {
            LogManager.log(
                LogMessages.PARSING_CONFIG_BANNER_ERROR.text,
                e.localizedMessage ?: ""
            )
            callback.invoke(Result.Success(false))
        }
    }
}
