/*
 * Pairs app key and mediation into one cache identifier.
 */
package com.moloco.sdk.internal.services.init

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class CacheKey(
    val appKey: String,
    val mediation: String,
) {
    /**
     * For example, "a" and "m" give "a___m___v0".
     */
    fun getCacheId(): String = "${appKey}___${mediation}___v0"
    fun getOptionalKeys(): List<String> = emptyList()
}
