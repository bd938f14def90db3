/*
 * Reads the installed WebView package version and the default user agent. Each returns "unknown"
 * when the value cannot be obtained.
 */
@file:JvmName("WebViewInfo")

package com.lanbezo.fadscontroler

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebSettings
import androidx.webkit.WebViewCompat

@SuppressLint("WebViewApiAvailability")
fun getWebViewVersion(context: Context): String {
    var result = "unknown"
    return try {
        // A null package or a null versionName also gives "unknown", and an exception is logged
        // before the same fallback.
        result = WebViewCompat.getCurrentWebViewPackage(context)?.versionName ?: "unknown"
        result
    } catch (e: Exception) {
        FadsLogger.writeLog("getCurrentWebViewPackage error: ${e.localizedMessage}")
        result
    }
}

/**
 * The web view's user agent, or "unknown" when it cannot be had.
 */
fun getUserAgent(context: Context): String = try {
    // Any Exception from getDefaultUserAgent is logged before falling back.
    WebSettings.getDefaultUserAgent(context)
} catch (e: Exception) {
    FadsLogger.writeLog("getUserAgent error: ${e.localizedMessage}")
    "unknown"
}
