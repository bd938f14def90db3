/*
 * Declares the timers a waterfall needs: request timeouts, waterfall restarts, a watchdog for
 * closed callbacks that never arrive, show requests and network SDK initialization. Each timer is
 * started with a callback, listener or task to run and is stopped through its own cancel or
 * release method. The checkers let callers test a timer's state before starting it again.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel

interface ITimersManagerWaterFlow {
    //region TIMER ACTIONS
    fun startTimerRequestTimeOutDelayTask(
        modelLineItem: LineItemNetworksModel?,
        callbackRequestTimeOut: (LineItemNetworksModel?) -> Unit,
        cacheTimeLimitInSec: Long
    )

    /**
     * It is stopped by cancelTimerRestartWaterFlow at the end of the interface, which sits outside
     * the timer action region.
     */
    fun restartWaterFlowTimer(
        restartWaterFlowTimerTask: () -> Unit,
        currentWaterFallTimeOutMs: Long,
        message: LogMessages
    )

    /**
     * Stopped by releaseTimerIfCallbackClosedDoNotReceived rather than a cancel method.
     */
    fun startTimerIfCallbackClosedDoNotReceived(
        closedCallbackIsNotReceivedCallback: () -> Unit
    )

    fun startTimerRequestToShowAdvertising(
        callback: () -> Unit,
        currentWaterFallTimeOutMs: Long
    )

    fun startTimerRequestTimeOutToInitSdk(
        listener: FadsOnNetworkInitializationFinishedListener,
        timeForWait: Long
    )

    fun cancelTimerRequestTimeOutDelayTask(
        key: String,
        messages: LogMessages
    )

    fun releaseTimerIfCallbackClosedDoNotReceived()

    fun cancelTimerRequestToShowAdvertising()

    fun cancelTimerRequestTimeOutToInitSdk()
    //endregion

    //region TIMER CHECKER METHODS
    fun isRunningTimerToCheckIfCallbackClosedDoNotReceived(): Boolean

    /**
     * Unlike the closed-callback checker just above, this checker and the next one return true
     * when their timer is not running.
     */
    fun isRestartWaterFlowTimerNotRunning(): Boolean

    fun isTimerTaskRequestToShowAdvertisingNotRunning(): Boolean
    //endregion

    fun cancelTimerRestartWaterFlow()
}
