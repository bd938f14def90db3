/*
 * Builds the string parameter maps that accompany ad events, with one builder per event kind.
 * Every builder returns a new HashMap. Network names pass through NetworkNameMapper.map before
 * they are stored. Most values go through nullToEmpty, so their keys are present whatever the
 * input. putNetworkAdUnit changes a map that a builder has already returned, so callers build the
 * map first and then pass it in.
 */
package com.almedex.applovinmax

import mediation.NetworkNameMapper
import java.util.HashMap

/**
 * Builds the parameter maps sent with ad events.
 */
internal object AdEventParams {

    fun buildNetworkParams(connection: String?, network: String?, unitId: String?): HashMap<String, String> =
            HashMap<String, String>().apply {
                this["connection"] = connection.nullToEmpty()
                this["adUnit"] = unitId.nullToEmpty()
                this["network"] = NetworkNameMapper.map(network).nullToEmpty()
            }

    fun buildErrorParams(connection: String?, creativeId: String?, unitId: String?, code: String?, error: String?): HashMap<String, String> =
            HashMap<String, String>().apply {
                this["connection"] = connection.nullToEmpty()
                this["error"] = error.nullToEmpty()
                this["error_code"] = code.nullToEmpty()
                this["adUnit"] = unitId.nullToEmpty()
                this["creative_id"] = creativeId.nullToEmpty()
            }

    /**
     * This is the only builder that can leave keys out. connection, network, creative_id,
     * creative_id_ext and revenue are always set, while placement, tag and adUnit are set only
     * when they are non-null.
     */
    fun buildRevenueParams(
            connection: String?,
            network: String?,
            creativeId: String?,
            creativeIdExt: String?,
            revenue: String?,
            placement: String?,
            tag: String?,
            unitId: String?
    ): HashMap<String, String> =
            HashMap<String, String>().apply {
                this["connection"] = connection.nullToEmpty()
                this["network"] = NetworkNameMapper.map(network).nullToEmpty()
                this["creative_id"] = creativeId.nullToEmpty()
                this["creative_id_ext"] = creativeIdExt.nullToEmpty()
                this["revenue"] = revenue.nullToEmpty()
                // A null placement adds no placement key at all, rather than an entry made from
                // the null. The same holds for tag and adUnit below, so the consumers of a revenue
                // map must allow for these keys being absent.
                if (placement != null) this["placement"] = placement
                if (tag != null) this["tag"] = tag
                if (unitId != null) this["adUnit"] = unitId
            }

    /**
     * This map has the same keys as the one from buildErrorParams except creative_id, which this
     * builder never writes.
     */
    fun buildAdErrorParams(connection: String?, unitId: String?, code: String?, error: String?): HashMap<String, String> =
            HashMap<String, String>().apply {
                this["connection"] = connection.nullToEmpty()
                this["error"] = error.nullToEmpty()
                this["error_code"] = code.nullToEmpty()
                this["adUnit"] = unitId.nullToEmpty()
            }

    /**
     * This is the only builder without a connection key; it records the network and creative
     * identity together with the error.
     */
    fun buildCreativeErrorParams(
            network: String?,
            creativeId: String?,
            creativeIdExt: String?,
            code: String?,
            error: String?
    ): HashMap<String, String> =
            HashMap<String, String>().apply {
                this["network"] = NetworkNameMapper.map(network).nullToEmpty()
                this["creative_id"] = creativeId.nullToEmpty()
                this["creative_id_ext"] = creativeIdExt.nullToEmpty()
                this["error"] = error.nullToEmpty()
                this["error_code"] = code.nullToEmpty()
            }

    // Only Google Ad Manager entries carry the network's own ad unit id.
    fun putNetworkAdUnit(map: HashMap<String, String>, name: String?, id: String?) {
        // The name match ignores case, so "google ad manager" also qualifies. If the id or the
        // name is null, or the name differs, the map is left unchanged. When the check passes, any
        // existing networkAdUnit value is overwritten.
        if (id != null && name != null && name.equals("Google Ad Manager", true)) {
            map["networkAdUnit"] = id
        }
    }
}
