/*
 * Declares the internal tag that FadsLogger passes to Log.e when logging fails.
 */
package com.lanbezo.fadscontroler

import androidx.annotation.Keep

@Keep
internal val FADS_TAG = "Proxy_android"
