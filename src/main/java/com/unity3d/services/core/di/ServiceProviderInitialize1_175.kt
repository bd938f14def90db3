/*
 * Returns the event sender held by SharedInstances instead of building one; as a singleton object
 * it needs no registry.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.core.webview.bridge.SharedInstances
import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1_175 : Lambda<IEventSender>(0), () -> IEventSender {

    override fun invoke(): IEventSender {
        return SharedInstances.getWebViewEventSender()
    }
}
