/*
 * Builds the JSON UTF-8 media type for request bodies; a parsing exception is logged and gives
 * null instead of propagating.
 */
package com.almedex.fadskit.sdk.network

import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

fun tryToParse(): MediaType? {
    return try {
        "application/json; charset=utf-8".toMediaTypeOrNull()
    } catch (e: Exception) {
        LogManager.log(LogMessages.MEDIA_TYPE_PARSING_ERROR.text, e.localizedMessage)
        null
    }
}
