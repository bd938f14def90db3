/*
 * Builds the String-to-String parameter maps sent with analytics events. One builder covers SDK
 * initialization, and the others cover stages of banner, interstitial and rewarded ads such as
 * request, cached, impression, click, failure, timeout, expiry and show. Each builder fills a new
 * HashMap from its arguments and the line item model, taking revenue from
 * AnalyticsRevenueManager.getRealRevenue. A nullable placement or tag is sent as an empty string,
 * while a null creative id leaves the "creative_id" key out. Methods marked @Synchronized all lock
 * the same companion object, so those calls run one at a time.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.models.LineItemNetworksModel

/**
 * This is the network name written for a null model by the assert-error builder; the timeout
 * builders spell the same text as a literal, so a change here does not reach them.
 */
private const val KEY_ANALYTICS_EMPTY_NETWORK = "unknown"

/**
 * The private constructor blocks instances, so callers reach every builder through the companion.
 */
internal class AnalyticsFactoryEvents private constructor() {

    companion object {

        /**
         * "mediation" and "sdk_version" are fixed literals here. A null AB group name or client
         * user id is sent as an empty string, so the map always holds all seven keys.
         */
        fun fadsAdInitializationParams(
            abGroupName: String?,
            state: String,
            udGuid: String,
            clientUserId: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("mediation", "v2")
                put("ab_group_name", abGroupName.orEmpty())
                put("state", state)
                put("udgid", udGuid)
                put("user_id", clientUserId.orEmpty())
                put("connection", internetConnectionName)
                put("sdk_version", "1.8.9")
            }
        }

        @Synchronized
        fun fadsEventApAssertError(
            key: String,
            modelLineItem: LineItemNetworksModel?,
            error: String,
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("error", error)
                // With a null model, the network is reported as "unknown", as in the timeout
                // builders.
                put("network", modelLineItem?.network ?: KEY_ANALYTICS_EMPTY_NETWORK)
                // The key argument is sent under the name "id".
                put("id", key)
                // A null model or null liid becomes the string "null".
                put("liid", modelLineItem?.liid.toString())
            }
        }

        /**
         * The network, liid, revenue, request id and connection are always present; "creative_id"
         * is added only for a non-null creativeId, so the map has five or six entries.
         */
        @Synchronized
        fun fadsEventBannerCachedData(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            creativeId: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("connection", internetConnectionName)
            }
        }

        /**
         * Placement and tag are always present, as "" when null, while creative_id is added only
         * when given, giving seven or eight keys.
         */
        @Synchronized
        fun fadsEventBannerClickData(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            userRequestId: String,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                put("tag", tag.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("connection", internetConnectionName)
            }
        }

        // Builds the parameters without returning or reporting them.
        fun fadsEventBannerDummyClick(
            modelLineItem: LineItemNetworksModel
        ) {
            val params = hashMapOf<String, String>()
            params["mode"] = ""
            params["network"] = modelLineItem.network
            params["liid"] = modelLineItem.liid.toString()
            params["revenue"] = AnalyticsRevenueManager.getRealRevenue(modelLineItem)
            params["user_request_id"] = ""
        }

        /**
         * A failure carries no line item, so there is no network, liid or revenue; the waterfall
         * id goes out as decimal text, e.g. 12 becomes "12".
         */
        @Synchronized
        fun fadsEventBannerFailedData(
            userRequestId: String,
            internetConnectionName: String,
            waterFallId: Int
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("user_request_id", userRequestId)
                put("waterfall_id", waterFallId.toString())
                put("connection", internetConnectionName)
            }
        }

        /**
         * Unlike the click and cached builders, the creative id comes from the model's
         * creativeIdFromNetwork, not from an argument, and is left out when that field is null.
         */
        @Synchronized
        fun fadsEventBannerImpressionData(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            userRequestId: String,
            tag: String?,
            internetConnectionName: String,
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                put("tag", tag.orEmpty())
                val creativeIdFromNetwork = modelLineItem.creativeIdFromNetwork
                if (creativeIdFromNetwork != null) {
                    put("creative_id", creativeIdFromNetwork)
                }
                put("connection", internetConnectionName)
            }
        }

        /**
         * time is sent as the raw Long passed in, with no unit conversion, unlike the skip-delay
         * builder, which turns milliseconds into whole seconds.
         */
        @Synchronized
        fun fadsEventBannerMissClickData(
            modelLineItem: LineItemNetworksModel,
            time: Long,
            userRequestId: String,
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("time", time.toString())
            }
        }

        /**
         * The map holds only the waterfall id, request id and connection; the interstitial and
         * rewarded request builders produce the same three keys.
         */
        @Synchronized
        fun fadsEventBannerRequestData(
            waterfallId: Int,
            userRequestId: String,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("waterfall_id", waterfallId.toString())
                put("user_request_id", userRequestId)
                put("connection", internetConnectionName)
            }
        }

        // Builds the parameters without returning or reporting them.
        fun fadsEventBannerViewClick(
            modelLineItem: LineItemNetworksModel
        ) {
            val params = hashMapOf<String, String>()
            params["network"] = modelLineItem.network
            params["liid"] = modelLineItem.liid.toString()
            params["revenue"] = AnalyticsRevenueManager.getRealRevenue(modelLineItem)
            params["user_request_id"] = ""
        }

        /**
         * The expired-ad map has no "connection" key, unlike the cached, click and impression
         * builders.
         */
        @Synchronized
        fun fadsEventExpiredAdvertising(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            placement: String?,
            tag: String?,
            creativeId: String?,
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("tag", tag.orEmpty())
                put("placement", placement.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
            }
        }

        /**
         * The keys and creative-id rule match fadsEventBannerCachedData exactly.
         */
        @Synchronized
        fun fadsEventInterCachedData(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            creativeId: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("connection", internetConnectionName)
            }
        }

        /**
         * Built the same way as the banner click map: placement and tag default to "" and
         * creative_id appears only when non-null.
         */
        @Synchronized
        fun fadsEventInterClickData(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            userRequestId: String,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                put("tag", tag.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("connection", internetConnectionName)
            }
        }

        fun fadsEventInterClosedData(modelLineItem: LineItemNetworksModel): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
            }
        }

        /**
         * This has the same three keys as the banner and rewarded failure builders; the argument
         * order is request id, connection, then waterfall id, which differs from the request
         * builders.
         */
        @Synchronized
        fun fadsEventInterFailedData(
            userRequestId: String,
            internetConnectionName: String,
            waterFallId: Int
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("user_request_id", userRequestId)
                put("waterfall_id", waterFallId.toString())
                put("connection", internetConnectionName)
            }
        }

        /**
         * The arguments follow the order model, request id, placement, creative id, tag,
         * connection; the map has at most eight keys, with creative_id dropped when null.
         */
        @Synchronized
        fun fadsEventInterFailedToShow(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            placement: String?,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("tag", tag.orEmpty())
                put("connection", internetConnectionName)
            }
        }

        /**
         * Placement comes before userRequestId here, the reverse of the interstitial
         * failed-to-show and loaded-show builders; swapped arguments still compile when both
         * values are non-null Strings.
         */
        @Synchronized
        fun fadsEventInterImpressionData(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            userRequestId: String,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("tag", tag.orEmpty())
                put("connection", internetConnectionName)
            }
        }

        /**
         * This is identical in shape to the banner and rewarded request builders.
         */
        @Synchronized
        fun fadsEventInterRequestData(
            waterfallId: Int,
            userRequestId: String,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("waterfall_id", waterfallId.toString())
                put("user_request_id", userRequestId)
                put("connection", internetConnectionName)
            }
        }

        /**
         * The value is the elapsed whole seconds since the line item's cachedTimeRequestInMillis,
         * using integer division that truncates. For example, currentTime 125900 and cached time
         * 120000 give 5900 / 1000 = 5, sent as "5". A currentTime more than a second before the
         * cached time gives a negative value.
         */
        fun fadsEventInterSkipDelayShowData(
            modelLineItem: LineItemNetworksModel,
            currentTime: Long
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put(
                    "time",
                    ((currentTime - modelLineItem.analytics.cachedTimeRequestInMillis.get()) / 1000).toString()
                )
            }
        }

        /**
         * This uses the same keys and null rules as the interstitial failed-to-show builder.
         */
        @Synchronized
        fun fadsEventLoadedInterShowData(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            placement: String?,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("tag", tag.orEmpty())
                put("connection", internetConnectionName)
            }
        }

        fun fadsEventLoadedTimeData(
            modelLineItem: LineItemNetworksModel,
            timeForRequest: Long,
            reason: String,
            success: Boolean
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("time_1s", "$timeForRequest")
                put("success", if (success) "1" else "0")
                put("network", modelLineItem.network)
                if (reason.isNotEmpty()) {
                    put("reason", reason)
                }
                put("lineitem", modelLineItem.readServerLineItemParams().toString())
            }
        }

        /**
         * This builder accepts a null model: network becomes "unknown", liid becomes "0", and the
         * null model is passed on to getRealRevenue. numorder carries indexOfEventRequestTimeOut
         * as decimal text.
         */
        @Synchronized
        fun fadsEventNetworkRequestTimeOut(
            modelLineItem: LineItemNetworksModel?,
            userRequestId: String,
            internetConnectionName: String,
            indexOfEventRequestTimeOut: Int
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                // A null model gives "unknown", as in the assert-error builder.
                put("network", modelLineItem?.network ?: "unknown")
                // "0" covers both a null model and a null liid, whereas the assert-error builder
                // writes "null" in the same case.
                put("liid", modelLineItem?.liid?.toString() ?: "0")
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("numorder", indexOfEventRequestTimeOut.toString())
                put("connection", internetConnectionName)
            }
        }

        /**
         * This is identical in shape to the banner and interstitial request builders.
         */
        @Synchronized
        fun fadsEventRewardRequestData(
            waterfallId: Int,
            userRequestId: String,
            internetConnectionName: String,
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("waterfall_id", waterfallId.toString())
                put("user_request_id", userRequestId)
                put("connection", internetConnectionName)
            }
        }

        /**
         * The keys and creative-id rule match the banner and interstitial cached builders.
         */
        @Synchronized
        fun fadsEventRewardedCachedData(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            creativeId: String?,
            internetConnectionName: String,
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("connection", internetConnectionName)
            }
        }

        /**
         * userRequestId comes before placement here, unlike the banner and interstitial click
         * builders, which take placement first; swapped non-null strings would still compile.
         */
        @Synchronized
        fun fadsEventRewardedClickedData(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            placement: String?,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("tag", tag.orEmpty())
                put("connection", internetConnectionName)
            }
        }

        /**
         * This has the same keys and argument order as the banner and interstitial failure
         * builders.
         */
        @Synchronized
        fun fadsEventRewardedFailedData(
            userRequestId: String,
            internetConnectionName: String,
            waterFallId: Int
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("user_request_id", userRequestId)
                put("waterfall_id", waterFallId.toString())
                put("connection", internetConnectionName)
            }
        }

        /**
         * This uses the same keys and null rules as the interstitial failed-to-show builder.
         */
        @Synchronized
        fun fadsEventRewardedFailedToShow(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            placement: String?,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("tag", tag.orEmpty())
                put("connection", internetConnectionName)
            }
        }

        /**
         * Placement comes before userRequestId here, the reverse of the rewarded show and click
         * builders.
         */
        @Synchronized
        fun fadsEventRewardedImpressionData(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            userRequestId: String,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("tag", tag.orEmpty())
                put("connection", internetConnectionName)
            }
        }

        /**
         * The output matches the network timeout builder, but indexOfEventRequestTimeOut comes
         * before internetConnectionName; since one is an Int and the other a String, the compiler
         * rejects a swapped order.
         */
        @Synchronized
        fun fadsEventRewardedRequestTimeOut(
            modelLineItem: LineItemNetworksModel?,
            userRequestId: String,
            indexOfEventRequestTimeOut: Int,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem?.network ?: "unknown")
                put("liid", modelLineItem?.liid?.toString() ?: "0")
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("numorder", indexOfEventRequestTimeOut.toString())
                put("connection", internetConnectionName)
            }
        }

        /**
         * This produces the same keys as the rewarded impression builder, with userRequestId taken
         * before placement.
         */
        @Synchronized
        fun fadsEventRewardedShowData(
            modelLineItem: LineItemNetworksModel,
            userRequestId: String,
            placement: String?,
            creativeId: String?,
            tag: String?,
            internetConnectionName: String
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("tag", tag.orEmpty())
                put("connection", internetConnectionName)
            }
        }

        /**
         * The parameter list starts with userRequestId and takes the model fifth, unlike most
         * builders here, which take the model first.
         */
        @Synchronized
        fun fadsEventSkipCachedAd(
            userRequestId: String,
            placement: String?,
            tag: String?,
            creativeId: String?,
            modelLineItem: LineItemNetworksModel,
            internetConnectionName: String,
        ): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                // liid is read through get() before toString here, while the other builders
                // convert liid itself.
                put("liid", modelLineItem.liid.get().toString())
                put("network", modelLineItem.network)
                put("revenue", AnalyticsRevenueManager.getRealRevenue(modelLineItem))
                put("user_request_id", userRequestId)
                put("placement", placement.orEmpty())
                put("tag", tag.orEmpty())
                if (creativeId != null) {
                    put("creative_id", creativeId)
                }
                put("connection", internetConnectionName)
            }
        }
    }
}
