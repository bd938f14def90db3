package com.lanbezo.applovinmax

import ads.config.NetworkNameMapper

/**
 * Builder object for constructing analytics parameter HashMaps.
 *
 * The maps use hardcoded string keys ("connection", "network", "error",
 * "creative_id", "revenue", "tag", "adUnit"). Null values are stored as empty
 * strings, except for the optional entries (placement, tag, adUnit) of the
 * revenue map, which are left out. Network names pass through [NetworkNameMapper].
 *
 * Methods:
 * - [buildFailParams] — fail events
 * - [buildErrorParams] — error events with a creative ID
 * - [buildRevenueParams] — ad impression revenue
 * - [buildConnectionParams] — connection, network and ad unit
 * - [buildCreativeErrorParams] — creative-related errors
 */
object EventParamsBuilder {

    /**
     * Build the parameter map for a fail event.
     *
     * @param connectionStatus Connection state string
     * @param adUnit Ad unit ID
     * @param errorCode Error code from the ad network
     * @param errorText Human-readable error description
     * @return HashMap with keys: connection, error, error_code, adUnit
     */
    fun buildFailParams(connectionStatus: String?, adUnit: String?, errorCode: String?, errorText: String?): HashMap<String, String> =
        hashMapOf(
            "connection" to NullSafeUtils.orEmpty(connectionStatus),
            "error" to NullSafeUtils.orEmpty(errorText),
            "error_code" to NullSafeUtils.orEmpty(errorCode),
            "adUnit" to NullSafeUtils.orEmpty(adUnit),
        )

    /**
     * Build the parameter map for an error event.
     *
     * @param connectionStatus Connection state string
     * @param creativeId Creative ID of the error
     * @param adUnit Ad unit ID
     * @param errorCode Error code from the ad network
     * @param errorText Human-readable error description
     * @return HashMap with keys: connection, error, error_code, adUnit, creative_id
     */
    fun buildErrorParams(connectionStatus: String?, creativeId: String?, adUnit: String?, errorCode: String?, errorText: String?): HashMap<String, String> =
        hashMapOf(
            "connection" to NullSafeUtils.orEmpty(connectionStatus),
            "error" to NullSafeUtils.orEmpty(errorText),
            "error_code" to NullSafeUtils.orEmpty(errorCode),
            "adUnit" to NullSafeUtils.orEmpty(adUnit),
            "creative_id" to NullSafeUtils.orEmpty(creativeId),
        )

    /**
     * Build the full revenue parameter map for an ad impression event.
     *
     * Contains 5 fixed entries plus 3 optional entries (placement, tag, adUnit)
     * added via direct map mutation.
     *
     * @param connectionStatus Connection state string
     * @param networkName Reporter network name
     * @param creativeId Creative ID
     * @param creativeIdExt Extended creative ID
     * @param revenue Revenue formatted as a string
     * @param placement Placement name, null to omit
     * @param tag Optional ad tag, null to omit
     * @param adUnit Ad unit ID, null to omit
     * @return HashMap with connection, network, creative_id, creative_id_ext,
     *   revenue, and optional placement/tag/adUnit keys
     */
    fun buildRevenueParams(connectionStatus: String?, networkName: String?, creativeId: String?, creativeIdExt: String?, revenue: String?, placement: String?, tag: String?, adUnit: String?): HashMap<String, String> {
        // The five fixed keys are always present, with null stored as "". The network value is
        // passed through NetworkNameMapper.normalize first, and a null result from that also
        // becomes "".
        val map = hashMapOf(
            "connection" to NullSafeUtils.orEmpty(connectionStatus),
            "network" to NullSafeUtils.orEmpty(NetworkNameMapper.mapNetworkName(networkName)),
            "creative_id" to NullSafeUtils.orEmpty(creativeId),
            "creative_id_ext" to NullSafeUtils.orEmpty(creativeIdExt),
            "revenue" to NullSafeUtils.orEmpty(revenue),
        )
        // Optional keys are added only for non-null values, and an empty string still counts. For
        // example, placement "" gives "placement" -> "", while placement null adds no "placement"
        // key at all. Readers must therefore treat a missing key and an empty value as two
        // different cases.
        placement?.let { map["placement"] = it }
        tag?.let { map["tag"] = it }
        adUnit?.let { map["adUnit"] = it }
        // Each call returns a new mutable map, so callers can add entries such as "networkAdUnit"
        // through putNetworkAdUnit.
        return map
    }

    /**
     * Build the parameter map with connection, network and ad unit.
     *
     * @param connectionStatus Connection state string
     * @param networkName Reporter network name
     * @param adUnit Ad unit ID
     * @return HashMap with connection, network, and adUnit keys
     */
    fun buildConnectionParams(connectionStatus: String?, networkName: String?, adUnit: String?): HashMap<String, String> =
        hashMapOf(
            "connection" to NullSafeUtils.orEmpty(connectionStatus),
            "network" to NullSafeUtils.orEmpty(NetworkNameMapper.mapNetworkName(networkName)),
            "adUnit" to NullSafeUtils.orEmpty(adUnit),
        )

    /**
     * Build the parameter map for a creative-related error event.
     *
     * @param networkName Reporter network name
     * @param creativeId Creative ID
     * @param creativeIdExt Extended creative ID
     * @param errorCode Error code from the ad network
     * @param errorText Human-readable error description
     * @return HashMap with network, creative_id, creative_id_ext, error_code, and error keys
     */
    fun buildCreativeErrorParams(networkName: String?, creativeId: String?, creativeIdExt: String?, errorCode: String?, errorText: String?): HashMap<String, String> =
        hashMapOf(
            "network" to NullSafeUtils.orEmpty(NetworkNameMapper.mapNetworkName(networkName)),
            "creative_id" to NullSafeUtils.orEmpty(creativeId),
            "creative_id_ext" to NullSafeUtils.orEmpty(creativeIdExt),
            "error" to NullSafeUtils.orEmpty(errorText),
            "error_code" to NullSafeUtils.orEmpty(errorCode),
        )

    /**
     * Conditionally add the "networkAdUnit" entry to an existing params map.
     *
     * The entry is only added when:
     * - [adUnit] is non-null
     * - [network] is "Google Ad Manager" (case-insensitive)
     */
    fun putNetworkAdUnit(map: HashMap<String, String>, network: String?, adUnit: String?) {
        // Mutates map in place and returns nothing. When both conditions hold, an existing
        // "networkAdUnit" entry is overwritten; otherwise the map is left exactly as it was. A
        // null adUnit never adds the key, whatever the network.
        if (adUnit != null) {
            // Only letter case is ignored. "google ad manager" matches, but "Google Ad Manager "
            // with a trailing space does not. The raw network string is compared here, not the
            // NetworkNameMapper.normalize form used in the other builders.
            if (network != null && network.equals("Google Ad Manager", ignoreCase = true)) {
                map["networkAdUnit"] = adUnit
            }
        }
    }
}
