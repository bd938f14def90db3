package com.moloco.sdk.internal.utils

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

suspend fun <T> Mutex.withReentrantLock(block: suspend () -> T): T {
    val key = ReentrantMutexContextKey(this)
    // The current coroutine already holds this mutex: run the block without locking again.
    return if (coroutineContext[key] != null) block() else withContext(ReentrantMutexContextElement(key)) {
        // Locking inside the element's context lets nested calls from this coroutine find the key
        // and skip relocking.
        withLock { block() }
    }
}
