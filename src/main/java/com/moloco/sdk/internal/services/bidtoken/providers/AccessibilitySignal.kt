/*
 * Holds accessibility settings as nullable values; each defaults to null, so any subset may be
 * set.
 */
package com.moloco.sdk.internal.services.bidtoken.providers

internal data class AccessibilitySignal(
    val accessibilityCaptioningEnabled: Boolean? = null,
    val accessibilityLargePointerIcon: Boolean? = null,
    val reduceBrightColorsActivated: Boolean? = null,
    val fontScale: Float? = null
)
