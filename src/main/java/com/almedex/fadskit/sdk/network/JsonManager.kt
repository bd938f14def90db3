/*
 * Wraps org.json parsing for the network layer: builds an empty object, or parses a response body
 * or a string, logging a validation error and returning null on any failure.
 */
package com.almedex.fadskit.sdk.network

import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import okhttp3.Response
import org.json.JSONObject

internal class JsonManager {
    fun createJSONObject(): JSONObject {
        return JSONObject()
    }

    fun createJsonObject(response: Response): JSONObject? {
        return try {
            // A null body throws at !! and lands in the catch, so it also yields null.
            JSONObject(response.body?.string()!!)
        } catch (e: Exception) {
            LogManager.log(LogMessages.VALIDATION_ERROR.text, response, e.localizedMessage)
            null
        }
    }

    fun createJsonObject(body: String): JSONObject? {
        return try {
            JSONObject(body)
        } catch (e: Exception) {
            LogManager.log(LogMessages.VALIDATION_ERROR.text, body, e.localizedMessage)
            null
        }
    }
}
