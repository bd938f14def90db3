package com.lanbezo.applovinmax

import java.util.concurrent.Executor

/**
 * An executor that can be shut down.
 */
interface StoppableExecutor : Executor {
    fun shutdown()
}
