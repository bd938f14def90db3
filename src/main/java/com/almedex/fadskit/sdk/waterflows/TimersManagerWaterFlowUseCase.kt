/*
 * Schedules delayed callbacks for the ad water flow on five java.util.Timer instances, each paired
 * with a nullable TimerTask slot that shows whether its timer is pending. Start methods schedule
 * only while their slot is empty, so repeat calls are ignored until the matching cancel or release
 * clears it. Callbacks run on the timer's background thread, not the caller's. If scheduling
 * throws, the restart and request-timeout timers fire their callback at once, the SDK-init timer
 * clears its slot and logs, and the show-advertising timer drops the error.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.baseadapters.FadsAdapterConfiguration
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class TimersManagerWaterFlowUseCase : ITimersManagerWaterFlow {

    /**
     * Non-null while a restart is scheduled. It stays set after the task runs, so a later restart
     * is ignored until cancelTimerRestartWaterFlow clears it.
     */
    @Volatile
    private var restartWaterFlowTimerTask: TimerTask? = null

    @Volatile
    private var timerRequestTimeOutDelayTask: TimerTask? = null

    @Volatile
    private var timerTaskIfCallbackClosedDoNotReceived: TimerTask? = null

    @Volatile
    private var timerTaskRequestTimeOutToInitSdk: TimerTask? = null

    @Volatile
    private var timerTaskRequestToShowAdvertising: TimerTask? = null

    private val timerRequestToShowAdvertising: Timer = Timer()

    /**
     * True from scheduling the closed-callback check until it runs or is released;
     * isRunningTimerToCheckIfCallbackClosedDoNotReceived reports this value.
     */
    private val isNotRunningTimerToCheckIfCallbackClosedDoNotReceived = AtomicBoolean(false)

    /**
     * Created on first use by startTimerIfCallbackClosedDoNotReceived, so this timer's thread
     * exists only after that check has been started once.
     */
    private val timerIfCallbackClosedDoNotReceived by lazy { Timer() }

    private val timerRequestTimeOut = Timer()

    private val restartWaterFlowTimer = Timer()

    private val timerRequestTimeOutToInitSdk = Timer()

    private fun isTimerRequestTimeOutDelayTaskNotRunning(): Boolean =
        timerRequestTimeOutDelayTask == null

    override fun cancelTimerRequestTimeOutDelayTask(key: String, messages: LogMessages) {
        // Cancelling stops a pending run, and clearing the slot lets
        // startTimerRequestTimeOutDelayTask schedule again.
        timerRequestTimeOutDelayTask?.cancel()
        timerRequestTimeOutDelayTask = null
        // Only these three keys log; any other key still cancels the task but writes nothing.
        when (key) {
            "banner" -> LogManager.log(
                LogMessages.BANNER_STOP_TIMER_REQUEST_TIME_OUT.text, messages
            )
            "rewarded" -> LogManager.log(
                LogMessages.REWARDED_STOP_TIMER_REQUEST_TIME_OUT.text, messages
            )
            "interstitial" -> LogManager.log(
                LogMessages.INTERSTITIAL_STOP_TIMER_REQUEST_TIME_OUT.text, messages
            )
        }
    }

    override fun cancelTimerRequestTimeOutToInitSdk() {
        timerTaskRequestTimeOutToInitSdk?.cancel()
        timerTaskRequestTimeOutToInitSdk = null
    }

    override fun cancelTimerRequestToShowAdvertising() {
        timerTaskRequestToShowAdvertising?.cancel()
        timerTaskRequestToShowAdvertising = null
    }

    override fun cancelTimerRestartWaterFlow() {
        try {
            restartWaterFlowTimerTask?.cancel()
            restartWaterFlowTimerTask = null
        } catch (e: Exception) {
            LogManager.log(LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_ERROR.text, e.localizedMessage)
        }
    }

    override fun isRestartWaterFlowTimerNotRunning(): Boolean = restartWaterFlowTimerTask == null

    override fun isRunningTimerToCheckIfCallbackClosedDoNotReceived(): Boolean =
        isNotRunningTimerToCheckIfCallbackClosedDoNotReceived.get()

    override fun isTimerTaskRequestToShowAdvertisingNotRunning(): Boolean =
        timerTaskRequestToShowAdvertising == null

    override fun releaseTimerIfCallbackClosedDoNotReceived() {
        trySafety {
            // The flag is reset first so a new check can be started even if cancelling the task
            // fails.
            isNotRunningTimerToCheckIfCallbackClosedDoNotReceived.set(false)
            timerTaskIfCallbackClosedDoNotReceived?.cancel()
            timerTaskIfCallbackClosedDoNotReceived = null
        }
    }

    override fun restartWaterFlowTimer(
        callback: () -> Unit,
        delayMS: Long,
        typeOfMessage: LogMessages
    ) {
        try {
            if (isRestartWaterFlowTimerNotRunning()) {
                restartWaterFlowTimerTask = object : TimerTask() {
                    override fun run() {
                        // Guards the moment where cancelTimerRestartWaterFlow nulls the slot just
                        // as the timer thread begins this task.
                        if (restartWaterFlowTimerTask != null) {
                            callback()
                        }
                    }
                }
                val timer = restartWaterFlowTimer
                val waterFlowTask = restartWaterFlowTimerTask
                LogManager.log(typeOfMessage.text, delayMS)
                // Example: two calls with delayMS 5000 made one second apart schedule one task,
                // and the callback runs once, about five seconds after the first call.
                timer.schedule(waterFlowTask, delayMS)
            }
        } catch (e: Exception) {
            // If scheduling throws, for example for a negative delay, the callback runs right away
            // on the caller's thread so the flow still restarts.
            callback()
            LogManager.log(LogMessages.START_TIMER_RESTART_DELAY_WATER_FLOW_ERROR.text, e.localizedMessage)
        }
    }

    override fun startTimerIfCallbackClosedDoNotReceived(callback: () -> Unit) {
        trySafety {
            // Only a call made while no check is pending schedules one; later calls are ignored
            // until it runs or is released.
            if (isNotRunningTimerToCheckIfCallbackClosedDoNotReceived.get().not()) {
                isNotRunningTimerToCheckIfCallbackClosedDoNotReceived.set(true)
                timerTaskIfCallbackClosedDoNotReceived = object : TimerTask() {
                    override fun run() {
                        callback()
                        // Releasing after the callback lets the next call schedule a fresh
                        // three-second check.
                        releaseTimerIfCallbackClosedDoNotReceived()
                    }
                }
                LogManager.log(LogMessages.START_TIMER_IF_CLOSED_STATE_DO_NOT_RECEIVED.text, 3000L)
                timerIfCallbackClosedDoNotReceived.schedule(timerTaskIfCallbackClosedDoNotReceived, 3000L)
            }
        }
    }

    override fun startTimerRequestTimeOutDelayTask(
        model: LineItemNetworksModel?,
        callback: (LineItemNetworksModel?) -> Unit,
        duration: Long
    ) {
        try {
            // The slot is not cleared when the task runs, so cancelTimerRequestTimeOutDelayTask
            // must be called before another timeout can start.
            if (isTimerRequestTimeOutDelayTaskNotRunning()) {
                timerRequestTimeOutDelayTask = object : TimerTask() {
                    override fun run() {
                        callback(model)
                    }
                }
                timerRequestTimeOut.schedule(timerRequestTimeOutDelayTask, duration)
            }
        } catch (e: Exception) {
            // On a scheduling failure the timeout is reported immediately with the same model.
            callback(model)
        }
    }

    override fun startTimerRequestTimeOutToInitSdk(
        listener: FadsOnNetworkInitializationFinishedListener,
        timeForWait: Long
    ) {
        try {
            if (timerTaskRequestTimeOutToInitSdk == null) {
                timerTaskRequestTimeOutToInitSdk = object : TimerTask() {
                    override fun run() {
                        // The slot is cleared before notifying, so the listener can start a new
                        // init timeout from inside its own callback.
                        cancelTimerRequestTimeOutToInitSdk()
                        listener.onNetworkInitializationFinished(
                            FadsAdapterConfiguration::class.java,
                            ""
                        )
                    }
                }
                timerRequestTimeOutToInitSdk.schedule(timerTaskRequestTimeOutToInitSdk, timeForWait)
            }
        } catch (e: Exception) {
            // On failure the slot is cleared and the error logged, but the listener is not
            // notified.
            cancelTimerRequestTimeOutToInitSdk()
            LogManager.log(LogMessages.TIMER_SDK_INIT_ERROR.text, e.localizedMessage)
        }
    }

    override fun startTimerRequestToShowAdvertising(block: () -> Unit, timerTime: Long) {
         // runCatching swallows any exception, so a failed schedule neither calls block nor
         // reports anything.
         runCatching {
             // The slot stays set after block runs, so cancelTimerRequestToShowAdvertising is
             // needed before the next request can be scheduled.
             if (isTimerTaskRequestToShowAdvertisingNotRunning()) {
                 LogManager.log(LogMessages.START_TIMER_REQUEST_SHOW_ADVERTISING.text, timerTime)
                 timerTaskRequestToShowAdvertising = object : TimerTask() {
                     override fun run() {
                         block()
                     }
                 }
                 timerRequestToShowAdvertising.schedule(timerTaskRequestToShowAdvertising, timerTime)
             }
         }
    }
}
