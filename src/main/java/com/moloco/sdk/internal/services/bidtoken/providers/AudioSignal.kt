/*
 * Holds mute switch state and media volume, both nullable and null by default.
 */
package com.moloco.sdk.internal.services.bidtoken.providers

import com.moloco.sdk.internal.services.MuteSwitchState

internal data class AudioSignal(
    val muteSwitchState: MuteSwitchState? = null,
    val mediaVolume: Int? = null
)
