/*
 * Holds one nullable size with no default, so callers must pass it, null included.
 */
package com.moloco.sdk.internal.services.bidtoken.providers

internal data class AppDirInfo(
    val appDirSize: Long?
)
