/*
 * Names each new thread "fads_thread_" plus its Runnable's hash code.
 */
package com.almedex.applovinmax

import java.util.concurrent.ThreadFactory

class FadsThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        val threadName = "fads_thread_${r.hashCode()}"
        return Thread(r, threadName)
    }
}
