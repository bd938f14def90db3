/*
 * Reads the JSON string under the "parameter" key of a server bundle and wraps it in a parser; a
 * missing key throws JSONException.
 */
package solmevel

import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

object ServerParamsFactory {
    @Throws(JSONException::class)
    fun parseServerParameters(serverParameters: Bundle): ServerParameterParser {
        val jsonString = serverParameters.getString("parameter") ?: throw JSONException("Server parameter must be not null")
        return ServerParameterParser(JSONObject(jsonString))
    }
}
