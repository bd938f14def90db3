/*
 * Keeps the proxy's log tag fixed and exposes it only as a read-only property.
 */
package com.almedex.fadscontroler

import androidx.annotation.Keep

@Keep
private val FADS_TAG = "Proxy_android"

val fadsTag: String get() = FADS_TAG
