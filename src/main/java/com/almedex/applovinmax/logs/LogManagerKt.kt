/*
 * Declares a kept top-level tag constant, reached from Java through LogManagerKt.
 */
@file:JvmName("LogManagerKt")

package com.almedex.applovinmax.logs

import androidx.annotation.Keep

@Keep
val FADS_TAG = "ApplovinMax[F]: "
