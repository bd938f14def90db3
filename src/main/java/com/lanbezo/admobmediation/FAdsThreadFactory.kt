/*
 * Builds pool threads named with a fixed prefix followed by the hash code of the runnable passed
 * in.
 */
package com.lanbezo.admobmediation

import java.util.concurrent.ThreadFactory

class FAdsThreadFactory: ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "fads_thread_${r.hashCode()}")
    }
}
