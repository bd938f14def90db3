/*
 * Holds a thread-safe, in-memory flag that starts false, can only be switched to true, and can
 * then be read back.
 */
package com.almedex.fadskit.sdk.cmp.data

import java.util.concurrent.atomic.AtomicBoolean

class CmpCacheManager {

    private val isAnsweredReceivedSuccess = AtomicBoolean(false)

    fun isAnsweredReceivedSuccess() {
        isAnsweredReceivedSuccess.set(true)
    }

    fun readIsAnsweredReceivedSuccess(): Boolean = isAnsweredReceivedSuccess.get()
}
