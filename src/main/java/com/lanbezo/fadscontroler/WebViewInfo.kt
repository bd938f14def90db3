package com.lanbezo.fadscontroler

import android.annotation.SuppressLint
import android.content.Context
import androidx.webkit.WebViewCompat

@SuppressLint("WebViewApiAvailability")
fun getWebViewVersion(context: Context): String {
    var result = "unknown"
    return try {
        result = WebViewCompat.getCurrentWebViewPackage(context)?.versionName ?: "unknown"
        result
    } catch (e: Exception) {
        FadsLogger.writeLog("getCurrentWebViewPackage error: ${e.localizedMessage}")
        result
    }
}
