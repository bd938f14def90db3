/*
 * Builds a BackgroundWorker from the Context that the ServicesRegistry resolves, creating a new
 * worker on each invocation.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.domain.work.BackgroundWorker

internal class BackgroundWorkerFactory(private val registry: ServicesRegistry): () -> BackgroundWorker {
    override fun invoke(): BackgroundWorker = BackgroundWorker(
        registry.resolveService(ServiceKey("", Context::class)) as Context
    )
}
