/*
 * Finds child views of a native ad view using view IDs stored as ints in a Bundle.
 */
package app.ads

import android.os.Bundle
import android.view.View

class NativeAdExtras(private val extras: Bundle) {

    fun findNativeView(nativeAdView: View, extraKey: String): View? {
        // Returns null without any lookup when the key is absent.
        return nativeAdView.takeIf { extras.containsKey(extraKey) }?.findViewById<View>(extras.getInt(extraKey))
    }

}
