package com.almedex.fadskit.sdk.common.system

/**
 * The clock that [DateTimeManagerImpl] reads its time from
 */
fun interface ISystemClock {
    fun getElapsedRealTime(): Long
}
