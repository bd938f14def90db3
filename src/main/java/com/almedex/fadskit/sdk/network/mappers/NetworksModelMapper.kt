/*
 * Turns a JSON array of ad network entries into LineItemNetworksModel objects.
 * parsingNetworksValue walks the array found under the given key and fills each model from either
 * long or short field names. It then attaches server parameters parsed by NetworkAdParamsMapper.
 * Any exception stops parsing and is logged, and whatever was built before the failure is still
 * returned. getDelayExpiredValue normalises the delay field.
 */
package com.almedex.fadskit.sdk.network.mappers

import com.almedex.fadskit.sdk.common.MoneyManager
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import org.json.JSONObject

class NetworksModelMapper(
  private val networkAdParamsMapper: NetworkAdParamsMapper
) {
  /**
   * Calls on one mapper instance run one at a time. A missing key or a malformed entry ends the
   * loop early: if the third of four entries has a non-numeric liid, only the first two models are
   * returned.
   */
  @SuppressWarnings("SwallowedException")
  @Synchronized
  fun parsingNetworksValue(key: String, jsonParentObject: JSONObject): List<LineItemNetworksModel> {
    val arrayNetworksModelValue: MutableList<LineItemNetworksModel> = ArrayList()
    with(key) {
      try {
        val jsonNetworks = jsonParentObject.getJSONArray(key)
        for (j in 0 until jsonNetworks.length()) {
          val modelValue = LineItemNetworksModel()
          val jsonNetworkObject = jsonNetworks.getJSONObject(j)

          // The long name wins when it is non-empty. optString returns an empty string for an
          // absent key, so {"network":"","n":"x"} yields "x".
          if (jsonNetworkObject.has("network") or jsonNetworkObject.has("n")) {
            modelValue.network = if (jsonNetworkObject.optString("network").isNullOrEmpty()) {
              jsonNetworkObject.optString("n")
            } else {
              jsonNetworkObject.optString("network")
            }
          }

          if (jsonNetworkObject.has("liid") or jsonNetworkObject.has("liid")) {
            modelValue.liid.set(jsonNetworkObject.getInt("liid"))
          }
          if (jsonNetworkObject.has("liid")) {
            modelValue.liid.set(jsonNetworkObject.getInt("liid"))
          }
          // Each field accepts a long and a short key. The short key is read second and overrides
          // the long one when both appear: revenue 1.0 with r 2.0 keeps the value derived from
          // 2.0.
          if (jsonNetworkObject.has("revenue")) {
            modelValue.revenue = MoneyManager.formatRevenueFromEcmpForUnit(
              jsonNetworkObject.getDouble("revenue")
            ).toDouble()
          }

          if (jsonNetworkObject.has("r")) {
            modelValue.revenue = MoneyManager.formatRevenueFromEcmpForUnit(
              jsonNetworkObject.getDouble("r")
            ).toDouble()
          }

          if (jsonNetworkObject.has("order_revenue")) {
            modelValue.orderRevenue = jsonNetworkObject.getDouble("order_revenue")
          }
          if (jsonNetworkObject.has("or")) {
            modelValue.orderRevenue = jsonNetworkObject.getDouble("or")
          }

          // Only the integer 1 turns bidding on, while 0 or 2 turn it off. A non-integer value
          // throws and ends the whole parse.
          if (jsonNetworkObject.has("use_bidding")) {
            modelValue.useBidding.set(jsonNetworkObject.getInt("use_bidding") == 1)
          }
          if (jsonNetworkObject.has("ub")) {
            modelValue.useBidding.set(jsonNetworkObject.getInt("ub") == 1)
          }

          if (jsonNetworkObject.has("delay_expired")) {
            modelValue.delayExpired = getDelayExpiredValue("delay_expired", jsonNetworkObject)
          }
          if (jsonNetworkObject.has("de")) {
            modelValue.delayExpired = getDelayExpiredValue("de", jsonNetworkObject)
          }

          // Server params are cleared before the freshly parsed set is added, so each model
          // carries only the params from its own JSON entry.
          modelValue.run {
            clearServerLineItemParams()

            val arrayLineItemNetworksModelNetworkParams =
              networkAdParamsMapper.parsingNetworkParams(jsonNetworkObject)

            addNewServerLineItemParams(arrayLineItemNetworksModelNetworkParams)
            arrayNetworksModelValue.add(this)
          }
        }
      } catch (e: Exception) {
        LogManager.log(LogMessages.PARSING_CONFIG_NETWORKS_MODEL_ERROR.text, e.localizedMessage ?: "")
      }

      return arrayNetworksModelValue
    }
  }

  /**
   * Reads the value as text, so both JSON numbers and numeric strings parse. Non-numeric text
   * gives 0.0, and anything below 10 also becomes 0.0: 5 gives 0.0, "30" gives 30.0.
   */
  private fun getDelayExpiredValue(key: String, jsonNetworkObject: JSONObject): Double {
    val value = jsonNetworkObject[key].toString().toDoubleOrNull() ?: 0.0

    return if (value >= 10) {
      value
    } else {
      0.0
    }
  }
}
