/*
 * Marks a coroutine context as running inside one mutex's lock.
 */
package com.moloco.sdk.internal.utils

import kotlin.coroutines.CoroutineContext

class ReentrantMutexContextElement(
    override val key: ReentrantMutexContextKey,
) : CoroutineContext.Element
