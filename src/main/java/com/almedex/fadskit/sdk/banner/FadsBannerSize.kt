/*
 * Immutable width and height pair, defaulting to 0, that BannerView.setAdSize applies as layout
 * params.
 */
package com.almedex.fadskit.sdk.banner

data class FadsBannerSize(
    val bannerWidth: Int = 0,
    val bannerHeight: Int = 0
)
