/*
 * Declares an internal log tag string, with @Keep so code shrinking does not remove it.
 */
package com.lanbezo.applovinmax.logs

import androidx.annotation.Keep

@Keep
internal val FADS_TAG = "ApplovinMax[F]: "
