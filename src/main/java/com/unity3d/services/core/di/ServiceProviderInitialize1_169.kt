/*
 * Creates a new HandleInvocationsFromAdViewer on each invoke with no dependencies, so it is a
 * singleton object holding no registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer
import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1_169 :
    Lambda<HandleInvocationsFromAdViewer>(0), () -> HandleInvocationsFromAdViewer {

    override fun invoke(): HandleInvocationsFromAdViewer {
        return HandleInvocationsFromAdViewer()
    }
}
