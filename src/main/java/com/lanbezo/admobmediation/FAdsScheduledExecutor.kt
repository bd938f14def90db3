package com.lanbezo.admobmediation

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * An executor whose scheduled tasks can be dropped: reset cancels every scheduled task that has
 * not finished.
 */
interface FAdsScheduledExecutor {
    fun schedule(runnable: Runnable)
    fun reset()
}

open class FAdsPooledExecutor(private val service: ExecutorService) : java.util.concurrent.Executor, FAdsScheduledExecutor {
    private val scheduled = java.util.concurrent.CopyOnWriteArrayList<Future<*>>()

    override fun execute(command: Runnable) = service.execute(command)

    override fun schedule(runnable: Runnable) {
        scheduled.removeAll { it.isDone }
        scheduled.add(service.submit(runnable))
    }

    override fun reset() {
        scheduled.forEach { it.cancel(true) }
        scheduled.clear()
    }
}

/** Runs tasks one at a time, in order, on one fads thread. */
class FAdsSerialExecutor : FAdsPooledExecutor(Executors.newSingleThreadExecutor(FAdsThreadFactory()))

/** Runs tasks side by side on fads threads that end when idle. */
class FAdsConcurrentExecutor : FAdsPooledExecutor(Executors.newCachedThreadPool(FAdsThreadFactory()))
