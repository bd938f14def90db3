/*
 * Turns an event name, level and typed parameter map into a JSON object with "eventName", "level"
 * and a "parameters" array. Each array entry carries the parameter name, its type's value, and one
 * value field whose name depends on the type.
 */
package com.lanbezo.fadscontroler

import app.ads2.ParamType
import app.ads2.TypedParams
import org.json.JSONArray
import org.json.JSONObject

class EventJsonMapper {
    companion object EventJsonBuilder {
        @Synchronized
        fun buildEventJson(eventName: String?, params: HashMap<String, TypedParams>?, level: Int): JSONObject {
            val root = JSONObject()
            try {
                root.put("eventName", eventName ?: "")
                root.put("level", level)

                val parametersArray = JSONArray()

                // Entries with a null value are skipped entirely. For DOUBLE or LONG, when
                // asDouble or asLong gives null, the entry is still added with name and type but
                // no value field.
                params?.forEach { (key, typedParams) ->
                    val paramValue = typedParams.value ?: return@forEach

                    val paramJson = JSONObject()
                    paramJson.put("name", key)
                    paramJson.put("type", typedParams.type.value)

                    when (typedParams.type) {
                        ParamType.STRING -> paramJson.put("stringValue", paramValue)
                        ParamType.DOUBLE -> typedParams.asDouble()?.let {
                            paramJson.put("doubleValue", it)
                        }
                        ParamType.LONG -> typedParams.asLong()?.let {
                            paramJson.put("longValue", it)
                        }
                    }

                    parametersArray.put(paramJson)
                }

                root.put("parameters", parametersArray)
            }catch (e: Throwable){
                e.localizedMessage
                FadsLogger.writeLog("FAdsProxyUnityPluginMapper, createEventJsonData ex: ${e.localizedMessage}")
            }


            return root
        }
    }
}
