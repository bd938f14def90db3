/*
 * Builds one OrtbClientImpl on first request and returns that same client afterward.
 */
package com.moloco.sdk.internal.ortb

import com.moloco.sdk.internal.SdkConfig

private val lazyInstance = lazy {
    // The configuration is read only once, so later changes never reach this client.
    OrtbClientImpl(SdkConfig.configuration())
}

fun getInstance(): OrtbClient {
    return lazyInstance.value
}
