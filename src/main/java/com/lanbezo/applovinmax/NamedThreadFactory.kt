/*
 * Creates threads named fads_thread_ followed by the runnable's hash code.
 */
package com.lanbezo.applovinmax

import java.util.concurrent.ThreadFactory

class NamedThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "fads_thread_" + r.hashCode())
    }
}
