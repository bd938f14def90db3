/*
 * Reads the args query parameter of a URI, either raw or decoded by Gson into a map.
 */
package unnamed

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GsonUriArgsParser : UriArgsParser {

  /**
   * The args value must be a JSON object; nested numbers come back as Double, because Gson maps
   * untyped numbers that way.
   */
  override fun parseArgs(uri: Uri?): Map<String, Any> {
    @Suppress("UNCHECKED_CAST")
    return Gson().fromJson<Any>(
        Uri.parse(uri?.toString()).getQueryParameter("args"),
        ArgsMapTypeToken().type
    ) as Map<String, Any>
  }

  override fun getArgsParam(uri: Uri?): String? {
    return Uri.parse(uri?.toString()).getQueryParameter("args")
  }

  class ArgsMapTypeToken : TypeToken<Map<String, Any>>()
}
