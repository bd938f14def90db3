/*
 * Object factory with no dependencies: each invoke constructs a new AndroidGetSharedDataTimestamps
 * and returns it typed as GetSharedDataTimestamps.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetSharedDataTimestamps

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object ServiceProviderInitialize1_102 : Lambda<GetSharedDataTimestamps>(0), Function0<GetSharedDataTimestamps> {
    override fun invoke(): GetSharedDataTimestamps = AndroidGetSharedDataTimestamps()
}
