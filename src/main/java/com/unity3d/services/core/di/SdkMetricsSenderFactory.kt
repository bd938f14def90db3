/*
 * Returns whatever UnityAdsModule.sdkMetrics() yields on each call, with no registry lookup
 * involved.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.request.metrics.SDKMetricsSender

internal class SdkMetricsSenderFactory(private val module: UnityAdsModule) : () -> SDKMetricsSender {
    override fun invoke() = module.sdkMetrics()
}
