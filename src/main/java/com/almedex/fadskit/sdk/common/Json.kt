/*
 * Converts between flat JSON objects and maps of strings; every value, nested ones included,
 * becomes its toString text.
 */
package com.almedex.fadskit.sdk.common

import org.json.JSONObject

/**
 * Flat JSON objects to and from string maps
 */
object Json {

    fun toMap(jsonObject: JSONObject): Map<String, String> {
        val map = HashMap<String, String>()
        jsonObject.keys().forEach { key -> map[key] = jsonObject.get(key).toString() }
        return map
    }

    /**
     * Null or empty input returns an empty map without parsing.
     */
    fun jsonStringToMap(json: String?): Map<String, String> =
        if (json.isNullOrEmpty()) emptyMap() else toMap(JSONObject(json))

    fun mapToJsonString(map: Map<String, String>): String = JSONObject(map).toString()
}
