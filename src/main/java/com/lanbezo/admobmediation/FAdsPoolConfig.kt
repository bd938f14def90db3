/*
 * Keeps a core size of 1, a maximum of 3 and a 5-minute keep-alive, the same numbers
 * FAdsThreadRunnerImpl passes to its pool.
 */
package com.lanbezo.admobmediation

object FAdsPoolConfig{
    private const val corePoolSize = 1
    private const val maxPoolSize = 3
    private const val keepAliveMinutes = 5L
}
