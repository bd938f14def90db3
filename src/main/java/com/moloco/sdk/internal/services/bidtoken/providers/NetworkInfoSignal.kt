package com.moloco.sdk.internal.services.bidtoken.providers

import com.moloco.sdk.internal.services.NetworkType

/**
 * Data class to hold network information signals.
 *
 * @param mobileCountryCode Country code used by mobile network operators.
 * @param mobileNetworkCode Network code used by mobile network operators.
 * @param networkRestricted Network status.
 * @param networkType Network type.
 */
internal data class NetworkInfoSignal(
    val mobileCountryCode: Int? = null,
    val mobileNetworkCode: Int? = null,
    val networkRestricted: Boolean? = null,
    val networkType: NetworkType? = null,
)
