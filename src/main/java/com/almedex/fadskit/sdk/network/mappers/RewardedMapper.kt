/*
 * Fills a RewardedModel from the rewarded section of a config JSON, using NetworksModelMapper for
 * the line items. The section is read from "rewarded" or, failing that, "wr", and its network list
 * from "networks" or "ns". Success is only logged. The callback receives Result.Success(false)
 * only when an exception reaches the catch.
 */
package com.almedex.fadskit.sdk.network.mappers

import com.almedex.fadskit.sdk.common.clearAddAll
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.network.Result
import org.json.JSONObject

class RewardedMapper(private val networksModelMapper: NetworksModelMapper) {


  fun parsingRewardedValues(jsonObject: JSONObject, rewardedModel: RewardedModel?, callback: (Result<Boolean>) -> Unit) {
      var jsonRewarded: JSONObject?
      var key = "networks"
      // With a null model nothing is parsed, logged or reported.
      if (rewardedModel != null) {
          try {
              if (jsonObject.has("rewarded") or jsonObject.has("wr")) {
                  jsonRewarded = jsonObject.optJSONObject("rewarded")
                  if (jsonRewarded == null) {
                      jsonRewarded = jsonObject.optJSONObject("wr")
                  }
                  // isNull is true both for an absent key and for a JSON null, so either case
                  // falls back to "ns".
                  key = if (jsonRewarded.isNull("networks")) {
                      "ns"
                  } else {
                      "networks"
                  }
                  // Errors inside network parsing are caught within NetworksModelMapper, so they
                  // yield a partial list here rather than reaching this catch.
                  rewardedModel.networkModelLineItems.clearAddAll(networksModelMapper.parsingNetworksValue(key, jsonRewarded))
                  if (jsonRewarded.has("waterfallid")) {
                      rewardedModel.waterFallId.set(jsonRewarded.getLong("waterfallid"))
                  }
                  // wid is read after waterfallid and wins when both are present.
                  if (jsonRewarded.has("wid")) {
                      rewardedModel.waterFallId.set(jsonRewarded.getLong("wid"))
                  }
              }
              LogManager.log(LogMessages.PARSING_CONFIG_REWARDED_OK.text)
          } catch (e: Exception) {
              LogManager.log(LogMessages.PARSING_CONFIG_REWARDED_ERROR.text + e.localizedMessage)
              callback(Result.Success(false))
          }

      }
  }
}
