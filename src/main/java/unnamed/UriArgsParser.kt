/*
 * Contract for extracting the args query parameter from a URI, either raw or as a map.
 */
package unnamed

import android.net.Uri

interface UriArgsParser {
  fun parseArgs(uri: Uri?): Map<String, Any>
  fun getArgsParam(uri: Uri?): String?
}
