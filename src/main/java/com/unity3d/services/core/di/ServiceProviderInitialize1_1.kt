/*
 * Supplies the application context from ClientProperties whenever the registry calls this
 * zero-argument factory; it builds nothing of its own.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.services.core.properties.ClientProperties

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1_1 : Lambda<Context>(0), Function0<Context> {
    override fun invoke(): Context = ClientProperties.getApplicationContext()
}
