/*
 * Names each created thread with a fixed prefix plus the hash code of its Runnable.
 */
package com.almedex.fadskit.sdk.common

import java.util.concurrent.ThreadFactory

private const val KEY_NAME_THREAD = "fadskit_thread_"

internal class FadsKitThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, KEY_NAME_THREAD + r.hashCode())
    }
}
