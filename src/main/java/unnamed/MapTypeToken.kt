/*
 * Gson TypeToken that captures Map<String, Any?> for generic deserialization.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class MapTypeToken : TypeToken<Map<String, Any?>>()
