/*
 * Key per mutex; data-class equality lets a fresh key find an earlier element.
 */
package com.moloco.sdk.internal.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex

data class ReentrantMutexContextKey(
    val mutex: Mutex,
) : CoroutineContext.Key<ReentrantMutexContextElement>
