package com.almedex.fadskit.sdk.network

import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import okhttp3.MediaType

/**
 * Logs and returns null if OkHttp cannot parse the JSON media type.
 */
fun tryToParse(): MediaType? {
    return try {
        MediaType.parse("application/json; charset=utf-8")
    } catch (e: Exception) {
        LogManager.log(LogMessages.MEDIA_TYPE_PARSING_ERROR.text, e.localizedMessage)
        null
    }
}
