/*
 * A singleton factory that returns a new VolumeChangeContentObserver, typed as VolumeChange, each
 * time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.device.VolumeChange
import com.unity3d.services.core.device.VolumeChangeContentObserver

internal object VolumeChangeFactory: () -> VolumeChange {
    override fun invoke(): VolumeChange = VolumeChangeContentObserver()
}
