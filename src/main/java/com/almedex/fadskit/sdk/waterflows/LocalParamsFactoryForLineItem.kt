/*
 * Builds the parameter maps passed to ad network adapters for interstitial, rewarded and banner
 * loads. Each builder adds the bidding data model if one is given, but adds line item keys only
 * when a line item model is present. Banner maps also carry width and height, taken from the
 * passed banner model or else from the size stored earlier by setUpBannerSize.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.banner.FadsBannerSize
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import org.json.JSONObject

class LocalParamsFactoryForLineItem {

    /**
     * Stays null until setUpBannerSize runs, and is read only as the banner size fallback.
     */
    private var fadsBannerSize: FadsBannerSize? = null


    fun createInterstitialLocalParams(
        fadsKitUserIdFromClient: String?,
        isTablet: Boolean,
        biddingTokens: JSONObject?,
        biddingDataModel: BiddingDataModel?,
        lineItemNetworksModel: LineItemNetworksModel?
    ): Map<String, Any> {
        // Only the interstitial builder uses a LinkedHashMap, so only its map keeps insertion
        // order; the other two use HashMap.
        val result = LinkedHashMap<String, Any>()
        biddingDataModel?.let {
            result["bid_data_model"] = it
        }
        lineItemNetworksModel?.let { model ->
            result["isSetPad"] = if (isTablet) 1 else 0
            result["liid_network"] = model.liid.toString()
            result["bid_cashed_time"] = model.analytics.cachedTimeRequestBidInMillis.get()
            fadsKitUserIdFromClient?.let { userIdFromClient ->
                result["user_id_client"] = userIdFromClient
            }
            biddingTokens?.let { customBidSDK ->
                result["custom_bid_sdk"] = customBidSDK
            }
            // This changes the model rather than the map: local line item params are copied into
            // its server params on every build, and the local params are read twice.
            if (model.readLocalLineItemParams().isNotEmpty()) {
                model.addNewServerLineItemParams(model.readLocalLineItemParams())
            }
        }
        return result
    }

    fun createRewardedLocalParams(
        fadsKitUserIdFromClient: String?,
        biddingTokens: JSONObject?,
        biddingDataModel: BiddingDataModel?,
        modelWithMaxPriceLineItem: LineItemNetworksModel?
    ): Map<String, Any> {
        val result = HashMap<String, Any>()
        biddingDataModel?.let {
            result["bid_data_model"] = it
        }
        modelWithMaxPriceLineItem?.let { model ->
            result["liid_network"] = model.liid.toString()
            result["bid_cashed_time"] = model.analytics.cachedTimeRequestBidInMillis.get()
            fadsKitUserIdFromClient?.let { userIdClient ->
                result["user_id_client"] = userIdClient
            }
            biddingTokens?.let { customBidSdk ->
                result["custom_bid_sdk"] = customBidSdk
            }
            if (model.readLocalLineItemParams().isNotEmpty()) {
                model.addNewServerLineItemParams(model.readLocalLineItemParams())
            }
        }
        return result
    }

    /**
     * Locks on this instance while storing the size that later banner builds fall back to.
     */
    @Synchronized
    fun setUpBannerSize(fadsBannerSize: FadsBannerSize) {
        this.fadsBannerSize = fadsBannerSize
    }

    fun createBannerLocalParams(
        fadsKitUserIdFromClient: String?,
        lineItemNetworksModel: LineItemNetworksModel?,
        biddingDataModel: BiddingDataModel?,
        biddingTokens: JSONObject?,
        bannerModel: BannerModel?
    ): Map<String, Any> {
        val result = HashMap<String, Any>()
        // A passed banner model overrides the stored size. If both are null, the map has no
        // ad_width or ad_height keys.
        if (bannerModel == null) {
            fadsBannerSize?.let {
                result["ad_width"] = it.bannerWidth
                result["ad_height"] = it.bannerHeight
                LogManager.log(LogMessages.BANNER_SET_UP_SIZE_TO_ADAPTERS.text, it)
            }
        } else {
            result["ad_width"] = bannerModel.fadsBannerSize.bannerWidth
            result["ad_height"] = bannerModel.fadsBannerSize.bannerHeight
            LogManager.log(
                LogMessages.BANNER_SET_UP_SIZE_TO_ADAPTERS.text, bannerModel.fadsBannerSize
            )
        }
        biddingDataModel?.let {
            result["bid_data_model"] = it
        }
        // With a null model the user id and bidding tokens are dropped even when given. For
        // example, a null model with non-null tokens leaves only bid_data_model and the size keys
        // in the map.
        lineItemNetworksModel?.let { model ->
            result["bid_cashed_time"] = model.analytics.cachedTimeRequestBidInMillis.get()
            result["liid_network"] = model.liid.toString()
            fadsKitUserIdFromClient?.let {
                result["user_id_client"] = it
            }
            biddingTokens?.let {
                result["custom_bid_sdk"] = it
            }
            if (model.readLocalLineItemParams().isNotEmpty()) {
                model.addNewServerLineItemParams(model.readLocalLineItemParams())
            }
        }
        return result
    }
}
