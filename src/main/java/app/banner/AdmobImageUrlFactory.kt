/*
 * Builds a Uri from a fixed prefix followed by the argument's hashCode.
 */
package app.banner

import android.net.Uri

fun buildImageUrl(any: Any): Uri? {
  return Uri.parse("admob.image.url." + any.hashCode())
}
