/*
 * Turns a generic static-ad error into the banner or fullscreen error of the same kind: unknown,
 * data loaded with the default base URL, WebView-received error, or render process gone.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors

/**
 * The when has no else branch, so it must cover every StaticAdError case, and a new case will not
 * compile until it is mapped here.
 */
internal fun StaticAdError.toBannerError(): StaticBannerAdError {
    return when (this) {
        StaticAdError.STATIC_AD_UNKNOWN_ERROR -> StaticBannerAdError.STATIC_BANNER_AD_UNKNOWN_ERROR
        StaticAdError.STATIC_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR -> StaticBannerAdError.STATIC_BANNER_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR
        StaticAdError.STATIC_AD_WEBVIEW_RECEIVED_ERROR -> StaticBannerAdError.STATIC_BANNER_AD_WEBVIEW_RECEIVED_ERROR
        StaticAdError.STATIC_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR -> StaticBannerAdError.STATIC_BANNER_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR
    }
}

/**
 * Same one-to-one mapping as toBannerError but into fullscreen errors; keep both in step when
 * cases change.
 */
internal fun StaticAdError.toFullscreenError(): StaticFullscreenAdError {
    return when (this) {
        StaticAdError.STATIC_AD_UNKNOWN_ERROR -> StaticFullscreenAdError.STATIC_FULLSCREEN_AD_UNKNOWN_ERROR
        StaticAdError.STATIC_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR -> StaticFullscreenAdError.STATIC_FULLSCREEN_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR
        StaticAdError.STATIC_AD_WEBVIEW_RECEIVED_ERROR -> StaticFullscreenAdError.STATIC_FULLSCREEN_AD_WEBVIEW_RECEIVED_ERROR
        StaticAdError.STATIC_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR -> StaticFullscreenAdError.STATIC_FULLSCREEN_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR
    }
}
