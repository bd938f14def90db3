/*
 * Carries out shared bidding steps on line-item models: collecting per-network bid tokens from
 * adapters, encoding them as JSON, stamping analytics times for failed or timed-out bid requests,
 * and extracting winning Prebid parameters. Several methods read the server line-item param `"n"`,
 * a JSON array of objects whose own `"n"` holds a short network name.
 * `setUpBiddingTokensForNetwork` fills `customBidTokensForPrebidSdk`, and
 * `setUpCustomBidderTokens` reads it, returning null until that map holds entries. The two
 * timestamp methods and `setUpForNetworksBiddingPrice` are `@Synchronized` on the instance, so
 * those three never run at the same time on one object. Bidding results are handed to the Amazon,
 * Facebook and Prebid use cases in that order.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.ads.BaseFadsNetworksConfigParser
import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames
import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.common.clearAddAll
import com.almedex.fadskit.sdk.common.isJSONArray
import com.almedex.fadskit.sdk.common.jsonObjectOrNull
import com.almedex.fadskit.sdk.common.toJSONArray
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.common.Json
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.initialization.IFadsInitializationSDKUseCase
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.storage.FadsKitRepository

import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONObject

internal class ImplBaseBiddingUseCase(
        private val analyticsUseCase: IAnalyticsUseCase,
        private val amazonBiddingUseCase: AmazonBiddingUseCase,
        private val facebookBiddingUseCase: FacebookBiddingUseCase,
        private val prebidBiddingUseCase: PrebidBiddingUseCase,
        private val fadsInitializationSdkUseCase: IFadsInitializationSDKUseCase,
        private val dateTimeManager: DateTimeManager,
        private val fadsKitRepository: FadsKitRepository
) : BaseBiddingUseCase {

    /**
     * `readBiddingNetworksSize` returns this `AtomicInteger` object itself, so callers can read or
     * change the count without going through `setUpBiddingNetworksSize`.
     */
    private val biddingNetworksSize = AtomicInteger()

    /**
     * True only when `index` is the last position of the deque as sized at call time and no model
     * has been flagged found. Example: with 3 items and the flag false, index 2 gives true and
     * index 1 gives false. An empty deque gives -1, which no non-negative index matches.
     */
    override fun checkIsBiddingModelNotFound(
            index: Int,
            networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
            isBiddingModelFound: AtomicBoolean
    ) = index == networkModelLineItems.size - 1 && !isBiddingModelFound.get()

    /**
     * A null `dataModel` makes the right side null, so the comparison is false.
     */
    private fun checkIfModelContainsPrebidNetwork(
            shortNameNetwork: String,
            dataModel: NetworksDataNames?
    ) = shortNameNetwork == dataModel?.networkName

    /**
     * Serializes the server param map to a JSON string and parses it back into a `JSONObject`. The
     * result is nullable, and the caller guards it with `params?.has`.
     */
    private fun createJsonObjectFromLineItemParams(
            modelWithMaxPriceLineItem: LineItemNetworksModel
    ) = Json.mapToJsonString(modelWithMaxPriceLineItem.readServerLineItemParams()).jsonObjectOrNull()

    /**
     * Reads the `"adid"` entry of the bidding values, parses it as a JSON string of key/value
     * pairs, and returns those pairs. A missing bidding model, missing values or no `"adid"` key
     * leaves the map empty.
     */
    private fun extractParamsFromPrebidResponse(modelWithMaxPriceLineItem: LineItemNetworksModel): Map<String, String> {
        val paramsFromBiddingResult = HashMap<String, String>()
        trySafety {
            // The safe-call chain yields null when any link is null, and `== true` treats that as
            // false.
            if (modelWithMaxPriceLineItem.biddingDataModel?.biddingValues?.containsKey("adid")
                            == true
            ) {
                val biddingAdId = Json.jsonStringToMap(
                        modelWithMaxPriceLineItem.biddingDataModel?.biddingValues?.get("adid")
                )
                paramsFromBiddingResult.putAll(biddingAdId)
            }
        }
        return paramsFromBiddingResult
    }

    /**
     * `JSONObject.get` throws when `"n"` is absent, so the caller checks `has("n")` first.
     */
    private fun extractFromLineItemParams(params: JSONObject) = params.get("n").toString()

    /**
     * `getJSONObject` and `getString` throw on a non-object element or a missing `"n"`. In
     * `createLineItemParamsFromBiddingModel` that lands in the outer catch, and the whole result
     * becomes `emptyMap()`.
     */
    private fun extractShortNetworkNameFromLineItem(
            index: Int,
            networksArray: JSONArray
    ) = networksArray.getJSONObject(index).getString("n")

    override fun readBiddingNetworksSize() = biddingNetworksSize

    override fun setUpBiddingNetworksSize(value: Int) {
        biddingNetworksSize.set(value)
    }

    /**
     * Each short name in the `"n"` array is mapped to an adapter configuration name, then to a bid
     * token read from that adapter using the repository's activity. For example,
     * `[{"n":"x"},{"n":"y"}]` where only `x` resolves to a token `"t"` gives `{x: t}`. Without a
     * non-empty `"n"` param, the line item's existing tokens are left alone.
     */
    override fun setUpBiddingTokensForNetwork(modelLineItem: LineItemNetworksModel) {
        if (modelLineItem.readServerLineItemParams().containsKey("n")) {
            val networksDataStr = modelLineItem.readServerLineItemParams()["n"]
            if (networksDataStr != null && networksDataStr.isNotEmpty()) {
                val biddingTokens =
                        Collections.synchronizedMap<String, String>(HashMap())
                networksDataStr.toJSONArray()?.let { networksArray ->
                    trySafety {
                        for (index in 0 until networksArray.length()) {
                            // Entries lacking `"n"` are skipped instead of ending the loop.
                            if (networksArray.getJSONObject(index).has("n")) {
                                val networkName =
                                        networksArray.getJSONObject(index).getString("n")
                                val getAdapterName = getNetworkName(networkName)
                                // A network type the config parser doesn't know yields null and is
                                // skipped, as are null or empty tokens.
                                if (getAdapterName != null) {
                                    getBidTokenFromAdapter(getAdapterName)?.let { bidToken ->
                                        if (bidToken.isNotEmpty()) {
                                            biddingTokens[networkName] = bidToken
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Tokens are keyed by the server's short name, not the adapter name. This runs
                // even when no token was collected, passing an empty map.
                modelLineItem.customBidTokensForPrebidSdk.clearAddAll(biddingTokens)
            }
        }
    }

    /**
     * Stamps one shared timestamp on each model whose request started but has neither a response
     * time nor a timeout time, and saves a `"bid_fail"` event for it. Models not yet started are
     * ignored.
     */
    @Synchronized
    override fun setUpCachedTimeRequestBidFail(
            type: String,
            networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        val cachedTimeRequestBidFailInMillis = dateTimeManager.getTimeInMillis()
        for (model in networkModelLineItems) {
            if (model.analytics.startTimeRequestBidInMillis.get() != 0L
                    && model.analytics.cachedTimeRequestBidInMillis.get() == 0L
                    && model.analytics.cachedTimeRequestBidTimeOutInMillis.get() == 0L
            ) {
                model.analytics.cachedTimeRequestBidFailInMillis.set(
                        cachedTimeRequestBidFailInMillis
                )
                analyticsUseCase.saveAnalyticsEvent(type, "bid_fail", model)
            }
        }
        LogManager.log(
                LogMessages.SET_UP_CACHED_TIME_REQUEST_BIDDING_FAIL.text,
                type,
                networkModelLineItems
        )
    }

    /**
     * Unlike the fail variant, this also requires no fail stamp, so a model already marked failed
     * is not also reported as timed out. Exceptions are logged and not rethrown.
     */
    @Synchronized
    override fun setUpCachedTimeRequestBidTimeOut(
            type: String,
            networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        try {
            val cachedTimeOutInMillis = dateTimeManager.getTimeInMillis()
            val iterator = networkModelLineItems.iterator()
            while (iterator.hasNext()) {
                val model = iterator.next()
                if (model.analytics.startTimeRequestBidInMillis.get() != 0L
                        && model.analytics.cachedTimeRequestBidInMillis.get() == 0L
                        && model.analytics.cachedTimeRequestBidTimeOutInMillis.get() == 0L
                        && model.analytics.cachedTimeRequestBidFailInMillis.get() == 0L
                ) {
                    model.analytics.cachedTimeRequestBidTimeOutInMillis.set(
                            cachedTimeOutInMillis
                    )
                    analyticsUseCase.saveAnalyticsEvent(type, "bid_timeout", model)
                }
            }
        } catch (e: Exception) {
            LogManager.log(LogMessages.SET_UP_CACHED_TIME_OUT_REQUEST_BIDDING_FAIL.text, e.localizedMessage)
        }
    }

    /**
     * Builds `{shortName: {"bid_token": token}}` for every stored token. For example, `{x: "t"}`
     * becomes `{"x":{"bid_token":"t"}}`. It stays null when no tokens are stored.
     */
    override fun setUpCustomBidderTokens(modelLineItem: LineItemNetworksModel): JSONObject? {
        var customBiddersToken: JSONObject? = null
        trySafety {
            if (modelLineItem.customBidTokensForPrebidSdk.isNotEmpty()) {
                customBiddersToken = JSONObject()
                modelLineItem.customBidTokensForPrebidSdk.forEach {
                    val auctionTokenJsonObject = JSONObject()
                    auctionTokenJsonObject.put("bid_token", it.value)
                    customBiddersToken?.put(it.key, auctionTokenJsonObject)
                }
            }
        }
        return customBiddersToken
    }

    /**
     * Each network use case runs in its own try, so an exception from Amazon or Facebook is only
     * logged and the later use cases still receive the result.
     */
    @Synchronized
    override fun setUpForNetworksBiddingPrice(
            type: String,
            networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
            biddingDataModel: BiddingDataModel?
    ) {
        try {
            amazonBiddingUseCase.setUpAmazonBiddingResult(type, biddingDataModel, networkModelLineItems)
        } catch (e: Exception) {
            LogManager.log(LogMessages.SET_UP_BIDDING_PRICE_ERROR.text, e.localizedMessage)
        }
        try {
            facebookBiddingUseCase.setUpFacebookBiddingResult(type, biddingDataModel, networkModelLineItems)
        } catch (e: Exception) {
            LogManager.log(LogMessages.SET_UP_BIDDING_PRICE_ERROR.text, e.localizedMessage)
        }
        try {
            prebidBiddingUseCase.setUpPrebidBiddingResult(type, biddingDataModel, networkModelLineItems)
        } catch (e: Exception) {
            LogManager.log(LogMessages.SET_UP_BIDDING_PRICE_ERROR.text, e.localizedMessage)
        }
    }

    /**
     * Null when the parser has no config for the network type.
     */
    internal fun getNetworkName(key: String) =
            BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(key)
                    ?.adapterConfigurationName

    /**
     * The activity comes from the repository at call time and is passed straight to the
     * initialization use case.
     */
    internal fun getBidTokenFromAdapter(networkName: String) =
            fadsInitializationSdkUseCase.getBidTokenFromAdapter(
                    fadsKitRepository.getObjectActivity(),
                    networkName
            )

    /**
     * Only line items whose `network` contains the Prebid full name are processed; anything else
     * returns an empty map. Each `"n"` entry whose short name equals `dataModel.networkName`
     * merges the winner's `"adid"` pairs. A repeated match only re-puts the same pairs.
     */
    override fun createLineItemParamsFromBiddingModel(
            modelWithMaxPriceLineItem: LineItemNetworksModel?,
            dataModel: NetworksDataNames?
    ): Map<String, String> {
        return try {
            val lineItemParams = ConcurrentHashMap<String, String>()
            val networkName = modelWithMaxPriceLineItem?.network
            if (modelWithMaxPriceLineItem != null && networkName?.contains(FadsMediationNetworkFullNames.PREBID_NETWORK.text) == true) {
                createJsonObjectFromLineItemParams(modelWithMaxPriceLineItem)
                        .let { params ->
                            if (params?.has("n") == true) {
                                val extractedValuesFromLITemParams =
                                        extractFromLineItemParams(params)
                                // A `"n"` value that is not a JSON array leaves the result empty.
                                if (extractedValuesFromLITemParams.isJSONArray()) {
                                    extractedValuesFromLITemParams.toJSONArray()
                                            ?.let { nodeWork ->
                                                for (index in 0 until nodeWork.length()) {
                                                    val shortNetworkNameFromLineItem = extractShortNetworkNameFromLineItem(index, nodeWork)
                                                    val networkModelIsPrebidNetwork =
                                                            checkIfModelContainsPrebidNetwork(
                                                                    shortNetworkNameFromLineItem,
                                                                    dataModel
                                                            )
                                                    // Example: `"n"` = `[{"n":"a"},{"n":"b"}]` with
                                                    // `networkName` `"b"` and `"adid"` = `{"k":"v"}`
                                                    // gives `{k: v}`.
                                                    if (networkModelIsPrebidNetwork) {
                                                        val paramsFromBiddingResult =
                                                                extractParamsFromPrebidResponse(
                                                                        modelWithMaxPriceLineItem
                                                                )
                                                        if (paramsFromBiddingResult.isNotEmpty()) {
                                                            lineItemParams.putAll(
                                                                    paramsFromBiddingResult
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                }
                            }
                        }
            }
            lineItemParams
        } catch (error: Exception) {
            // Any failure in the steps above, including a malformed `"n"` element, is logged, and
            // an empty map is returned in place of a partly filled one.
            LogManager.log(LogMessages.CREATE_LL_PARAMS_FROM_BID_MODEL_ERROR.text, error.localizedMessage)
            emptyMap()
        }
    }
}
