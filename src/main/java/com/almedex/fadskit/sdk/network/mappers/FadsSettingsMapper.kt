/*
 * Reads the "ads" block of a config JSON into a FadsSettings object. parsingADSValues walks the
 * "settings" section field by field, taking each value from a long key and a short alias, and
 * clamps several delays and timeouts to minimums. It hands per-format waterfall delays to
 * parsingADParamsWaterFlows and SDK init entries to parsingSDK, which uses NetworkAdParamsMapper
 * for each entry's params. Fields are written into params as they are read, so a failure partway
 * keeps the fields already set.
 */
package com.almedex.fadskit.sdk.network.mappers

import com.almedex.fadskit.sdk.common.getSafeInt
import com.almedex.fadskit.sdk.common.parseDate
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerFads
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InitializeSdkModel
import com.almedex.fadskit.sdk.models.InterstitialFads
import com.almedex.fadskit.sdk.models.RewardedFads
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class FadsSettingsMapper(
    private val networkAdParamsMapper: NetworkAdParamsMapper
) {

    /**
     * Reads the failed-request delays and the bids waiting time (both in ms) of one ad format.
     */
    @Synchronized
    private fun parsingADParamsWaterFlows(jsonObject: JSONObject):
            Pair<java.util.ArrayList<Float>, Float> {
        // water flows
        val defaultDelayWaterFlowsValue = 5f * 1000
        // Starting from an empty array means a format with neither delay key gets an empty delay
        // list.
        var arrayWaterFlows = JSONArray()
        val watefFlows = ArrayList<Float>()

        if (jsonObject.has("delay_failed")) {
            arrayWaterFlows = jsonObject.getJSONArray("delay_failed")
        }

        if (jsonObject.has("df")) {
            // "df" is read after "delay_failed", so the short key wins when both exist.
            arrayWaterFlows = jsonObject.getJSONArray("df")
        }

        val sizeArrayWaterFlows = arrayWaterFlows.length()
        for (i in 0 until sizeArrayWaterFlows) {
            // Seconds become milliseconds; for example 1.5 becomes 1500f and [1, 2.5] becomes
            // [1000f, 2500f].
            val waterFlowsValue = arrayWaterFlows.getDouble(i).times(1000).toFloat()
            watefFlows.add(waterFlowsValue)
        }

        // bids wating
        var bidsWatingValue: Float = defaultDelayWaterFlowsValue
        // With neither "wait_bids" nor "wb" the wait stays at the 5000 ms default. For example,
        // wait_bids 3 gives 3000f, and "wb" overrides it when both are present.
        if (jsonObject.has("wait_bids")) {
            bidsWatingValue = jsonObject.getDouble("wait_bids").times(1000).toFloat()
        }

        if (jsonObject.has("wb")) {
            bidsWatingValue = jsonObject.getDouble("wb").times(1000).toFloat()
        }
        return Pair(watefFlows, bidsWatingValue)
    }

    /**
     * Appends one InitializeSdkModel per array element to params.initializeSDKs. The list is never
     * cleared, so calling this for both "initialize_sdks" and "is" adds the entries of both
     * arrays.
     */
    @Synchronized
    private fun parsingSDK(
        params: FadsSettings,
        json: JSONObject,
        keyExistedField: String
    ) {
        val sdkArray = json.getJSONArray(keyExistedField)
        val size = sdkArray.length()
        for (i in 0 until size) {
            val initSettingModel = InitializeSdkModel()
            val jsonSDK = sdkArray.getJSONObject(i)
            if (jsonSDK.has("network")) {
                initSettingModel.lineItemNetworksModel.network = jsonSDK.getString("network")
            }
            if (jsonSDK.has("n")) {
                // "n" is read after "network" and so overrides it when both are present.
                initSettingModel.lineItemNetworksModel.network = jsonSDK.getString("n")
            }
            initSettingModel.lineItemNetworksModel.addNewServerLineItemParams(
                networkAdParamsMapper.parsingNetworkParams(jsonSDK)
            )
            // Every element is added, even one with no network name or params.
            params.initializeSDKs.add(initSettingModel)
        }
    }

    fun checkKeyIfExist(jsonObject: JSONObject, key: String) =
        jsonObject.has(key)


    /**
     * Returns null instead of throwing when the key is missing or its value cannot be read as an
     * int.
     */
    fun getValueByKeyIfExist(jsonObject: JSONObject, key: String) =
        kotlin.runCatching {
            jsonObject.getInt(key)
        }.getOrNull()


    fun isADSBlockExist(jsonObject: JSONObject): Boolean {
        val exist = jsonObject.has("ads")
        if (!exist) {
            LogManager.log("parsingADSValues isADSBlockExist false ")
        }
        return exist
    }

    /**
     * Parses the "ads" block into [params] and returns it, or null when it is missing or invalid.
     */
    fun parsingADSValues(jsonObject: JSONObject, params: FadsSettings?): JSONObject? {
        // With params null nothing is parsed and null is returned.
        if (params != null) {
            try {
                val rootJsonObject: JSONObject? = if (jsonObject.has("ads")) {
                    jsonObject.getJSONObject("ads")
                } else {
                    LogManager.log("parsingADSValues is empty")
                    null
                }
                if (rootJsonObject != null) {
                    // Unlike the other key pairs, the long key "settings" takes precedence here
                    // over "s", because of the else-if.
                    val settingsJsonObject: JSONObject? = if (rootJsonObject.has("settings")) {
                        rootJsonObject.getJSONObject("settings")
                    } else if (rootJsonObject.has("s")) {
                        rootJsonObject.getJSONObject("s")
                    } else {
                        LogManager.log(
                            "parsingADSValues is empty %s",
                            jsonObject.toString()
                        )
                        null
                    }

                    // An unparseable date falls back to the current device time. "sd" is read
                    // afterwards and overrides "server_date".
                    if (rootJsonObject.has("server_date")) {
                        val serverDate =
                            parseDate("yyyy-MM-dd HH:mm:ss", rootJsonObject.getString("server_date"))
                        params.serverDate = serverDate ?: Date()
                    }

                    if (rootJsonObject.has("sd")) {
                        val serverDate =
                            parseDate("yyyy-MM-dd HH:mm:ss", rootJsonObject.getString("sd"))
                        params.serverDate = serverDate ?: Date()
                    }

                    if (settingsJsonObject != null) {
                        if (settingsJsonObject.has("can_reuse")) {
                            // Only exactly 1 turns the flag on; any other integer, such as 0 or 2,
                            // turns it off.
                            params.canReuseConfig.set(settingsJsonObject.getInt("can_reuse") == 1)
                        }

                        if (settingsJsonObject.has("cr")) {
                            params.canReuseConfig.set(settingsJsonObject.getInt("cr") == 1)
                        }

                        if (settingsJsonObject.has("missclick_maxwait")) {
                            // Stored as given with no minimum; "mmw" below overrides this value
                            // when both keys are present.
                            params.missclickMaxwait =
                                settingsJsonObject.getDouble("missclick_maxwait").toFloat()
                        }

                        if (settingsJsonObject.has("mmw")) {
                            params.missclickMaxwait = settingsJsonObject.getDouble("mmw").toFloat()
                        }



                        // Same rule as can_reuse: only 1 enables logging, and "le" overrides
                        // "log_enable".
                        if (settingsJsonObject.has("log_enable")) {
                            params.logEnable.set(settingsJsonObject.getInt("log_enable") == 1)
                        }

                        if (settingsJsonObject.has("le")) {
                            params.logEnable.set(settingsJsonObject.getInt("le") == 1)
                        }


                        if (settingsJsonObject.has("banner_delay_load")) {
                            // Clamped to at least 1; for example 0 or -3 becomes 1, while 4 stays
                            // 4.
                            val bannerDelayValue = settingsJsonObject.getInt("banner_delay_load")
                            if (bannerDelayValue < 1)
                                params.bannerDelayLoad.set(1)
                            else
                                params.bannerDelayLoad.set(bannerDelayValue)
                        }


                        if (settingsJsonObject.has("bdl")) {
                            val bannerDelayValue = settingsJsonObject.getInt("bdl")
                            if (bannerDelayValue < 1)
                                params.bannerDelayLoad.set(1)
                            else
                                params.bannerDelayLoad.set(bannerDelayValue)
                        }
                        // banner
                        if (settingsJsonObject.has("banner_delay_show")) {
                            // Clamped to at least 5; for example 2 becomes 5 and 8 stays 8. "bds"
                            // overrides this value when both are present.
                            val bannerDelayShow = settingsJsonObject.getInt("banner_delay_show")
                            if (bannerDelayShow < 5)
                                params.bannerDelayShow.set(5)
                            else
                                params.bannerDelayShow.set(bannerDelayShow)
                        }

                        if (settingsJsonObject.has("bds")) {
                            val bannerDelayShow = settingsJsonObject.getInt("bds")
                            if (bannerDelayShow < 5)
                                params.bannerDelayShow.set(5)
                            else
                                params.bannerDelayShow.set(bannerDelayShow)
                        }

                        // Also clamped to at least 5, as an Int; for example 3 becomes 5.
                        if (settingsJsonObject.has("banner_request_timeout")) {
                            val bannerRequestTimeOut =
                                settingsJsonObject.getInt("banner_request_timeout")
                            if (bannerRequestTimeOut < 5)
                                params.bannerRequestTimeOut.set(5)
                            else
                                params.bannerRequestTimeOut.set(bannerRequestTimeOut)
                        }

                        if (settingsJsonObject.has("brt")) {
                            val bannerRequestTimeOut = settingsJsonObject.getInt("brt")
                            if (bannerRequestTimeOut < 5)
                                params.bannerRequestTimeOut.set(5)
                            else
                                params.bannerRequestTimeOut.set(bannerRequestTimeOut)
                        }


                        // Read as a Double and clamped to at least 5.0; for example 3.5 becomes
                        // 5.0 and 7.5 is kept.
                        if (settingsJsonObject.has("interstitial_request_timeout")) {
                            val interstitialRequestTimeOut =
                                settingsJsonObject.getDouble("interstitial_request_timeout")
                            params.interstitialRequestTimeOut =
                                if (interstitialRequestTimeOut < 5) 5.0 else interstitialRequestTimeOut
                        }


                        if (settingsJsonObject.has("irt")) {
                            val interstitialRequestTimeOut =
                                settingsJsonObject.getDouble("irt")
                            params.interstitialRequestTimeOut =
                                if (interstitialRequestTimeOut < 5) 5.0 else interstitialRequestTimeOut
                        }

                        // Same 5.0 floor as the interstitial timeout, with "rrt" overriding the
                        // long key.
                        if (settingsJsonObject.has("rewarded_request_timeout")) {
                            val rewardedInterstitialRequestTimeOut =
                                settingsJsonObject.getDouble("rewarded_request_timeout")
                            params.rewardedRequestTimeOut =
                                if (rewardedInterstitialRequestTimeOut < 5) 5.0 else rewardedInterstitialRequestTimeOut
                        }

                        if (settingsJsonObject.has("rrt")) {
                            val rewardedInterstitialRequestTimeOut =
                                settingsJsonObject.getDouble("rrt")
                            params.rewardedRequestTimeOut =
                                if (rewardedInterstitialRequestTimeOut < 5) 5.0 else rewardedInterstitialRequestTimeOut
                        }

                        // Both stat counts are stored without any bound check, so zero or negative
                        // values pass through.
                        if (settingsJsonObject.has("stat_limit_count")) {
                            val keyValueObject = settingsJsonObject.getInt("stat_limit_count")
                            params.statLimitCount.set(keyValueObject)
                        }
                        if (settingsJsonObject.has("slc")) {
                            val keyValueObject = settingsJsonObject.getInt("slc")
                            params.statLimitCount.set(keyValueObject)
                        }
                        // statMinLimitCount
                        if (settingsJsonObject.has("stat_min_limit_count")) {
                            val keyValueObject = settingsJsonObject.getInt("stat_min_limit_count")
                            params.statMinLimitCount.set(keyValueObject)
                        }
                        if (settingsJsonObject.has("smlc")) {
                            val keyValueObject = settingsJsonObject.getInt("smlc")
                            params.statMinLimitCount.set(keyValueObject)
                        }
                        // initialize_sdks
                        if (settingsJsonObject.has("initialize_sdks")) {
                            // Both keys are parsed when present, and their entries are appended to
                            // the same list.
                            parsingSDK(params, settingsJsonObject, "initialize_sdks")
                        }
                        if (settingsJsonObject.has("is")) {
                            parsingSDK(params, settingsJsonObject, "is")
                        }
                        // delay_next_request
                        if (settingsJsonObject.has("delay_next_request")) {
                            // Floored at 1800; for example 600 becomes 1800 and 3600 stays 3600.
                            params.delayNextRequest.set(
                                // minimum timeIn
                                settingsJsonObject.getLong("delay_next_request")
                                    .takeIf { it >= 1800 } ?: 1800L
                            )
                        }

                        if (settingsJsonObject.has("dnr")) {
                            params.delayNextRequest.set(
                                (settingsJsonObject.getLong("dnr")
                                    .takeIf { it >= 1800 } ?: 1800L)
                            )
                        }
                        // banner proprty

                        if (settingsJsonObject.has("banner") or settingsJsonObject.has("b")) {
                            // If neither key holds an object, the null result reaches
                            // parsingADParamsWaterFlows. The resulting exception ends parsing in
                            // the catch below, and null is returned.
                            val jsonAdContent =
                                settingsJsonObject.optJSONObject("banner") ?: settingsJsonObject.optJSONObject(
                                    "b"
                                )

                            val parsingADParamsWaterFlows = parsingADParamsWaterFlows(jsonAdContent)
                            // Replaces any earlier bannerFads with a fresh object built from the
                            // delay list and the bids wait time.
                            params.bannerFads =
                                BannerFads(
                                    parsingADParamsWaterFlows.first,
                                    parsingADParamsWaterFlows.second
                                )
                        }
                        // interstitial
                        if (settingsJsonObject.has("interstitial") or settingsJsonObject.has("i")) {
                            val jsonAdContent =
                                settingsJsonObject.optJSONObject("interstitial")
                                    ?: settingsJsonObject.optJSONObject(
                                        "i"
                                    )
                            // water flows
                            val parsingADParamsWaterFlows = parsingADParamsWaterFlows(jsonAdContent)
                            // Same rebuild as banner; interstitialFads is replaced, not merged.
                            params.interstitialFads =
                                InterstitialFads(
                                    parsingADParamsWaterFlows.first,
                                    parsingADParamsWaterFlows.second
                                )
                        }
                        // rewarded
                        if (settingsJsonObject.has("rewarded") or settingsJsonObject.has("r")) {
                            val jsonAdContent = settingsJsonObject.optJSONObject("rewarded")
                                ?: settingsJsonObject.optJSONObject(
                                    "r"
                                )
                            // water flows
                            val parsingADParamsWaterFlows = parsingADParamsWaterFlows(jsonAdContent)
                            // Same rebuild for rewarded; rewardedFads is replaced.
                            params.rewardedFads =
                                RewardedFads(
                                    parsingADParamsWaterFlows.first,
                                    parsingADParamsWaterFlows.second
                                )
                        }

                        // "hw_ac" is tried first, and "hw_acceleration" is tried only when that
                        // gives null.
                        var hwAc = settingsJsonObject.getSafeInt("hw_ac")
                        if (hwAc == null) {
                            hwAc = settingsJsonObject.getSafeInt("hw_acceleration")
                        }
                        // A value of 1 enables acceleration and any other value disables it. When
                        // neither key yields a value, the flag is left as it was.
                        hwAc?.let {
                            val hwBoolean = it.toInt() == 1
                            params.isAccelerationEnabled.set(hwBoolean)
                        }

                        if (settingsJsonObject.has("delay_interstitial_interstitial")) {
                            // A present but non-numeric value falls back to 30.0.
                            params.delayInterstitialInterstitial =
                                settingsJsonObject.optDouble("delay_interstitial_interstitial", 30.0)
                                    .toFloat()
                        }

                        // "dii" is read after the long key and wins when both are present.
                        if (settingsJsonObject.has("dii")) {
                            params.delayInterstitialInterstitial =
                                settingsJsonObject.optDouble("dii", 30.0)
                                    .toFloat()
                        }

                        if (settingsJsonObject.has("delay_rewarded_interstitial")) {
                            // A present but non-numeric value falls back to 5.0; "dri" below
                            // overrides it.
                            params.delayRewardedInterstitial =
                                settingsJsonObject.optDouble("delay_rewarded_interstitial", 5.0)
                                    .toFloat()
                        }

                        if (settingsJsonObject.has("dri")) {
                            params.delayRewardedInterstitial =
                                settingsJsonObject.optDouble("dri", 5.0)
                                    .toFloat()
                        }
                    }
                }
                // The ads object is returned even when it had no settings section.
                return rootJsonObject
            } catch (e: Exception) {
                // After logging, control falls through to return null, while the fields set before
                // the failure stay on params.
                LogManager.log(LogMessages.PARSING_ADS_VALUES_ERROR.text, e.localizedMessage)
            }
        }
        return null
    }


}
