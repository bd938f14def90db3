/*
 * Returns the version name of the device's current WebView package, or "unknown" when no package
 * is found or the lookup throws, so callers always get a string.
 */
package com.lanbezo.admobmediation.system

import android.annotation.SuppressLint
import android.content.Context
import androidx.webkit.WebViewCompat
import com.lanbezo.admobmediation.FAdsUtils

internal object FAdsWebViewInfo {
    private const val defaultVersion = "unknown"

    @SuppressLint("WebViewApiAvailability")
    fun getWebViewVersion(context: Context): String {
        return try {
            WebViewCompat.getCurrentWebViewPackage(context)?.versionName ?: defaultVersion
        } catch (e: Exception) {
            FAdsUtils.log("getCurrentWebViewPackage error: " + e.localizedMessage)
            defaultVersion
        }
    }
}
