/*
 * Runs an action only once a given number of milliseconds has passed since markInitialized. If
 * that time is already past, the action runs inline; otherwise it goes on the UI thread through
 * the scheduler after the remaining time.
 */
package ads.reporting

import app.network.DateTimeHelper
import com.lanbezo.applovinmax.TaskScheduler
import com.lanbezo.applovinmax.absLong
import java.util.concurrent.atomic.AtomicLong
import logging.AppLogger

/**
 * Отвечает за проверку разницы во времени между инициализацией MAX и его запуском
 * получаем task manager, чтобы откладывать выполнение задач
 * получаем дата тайм хелпер чтобы получать текущее время для проверки таймера
 */
internal class WaterfallInitGate(
    private val fadsTaskExecutor: TaskScheduler,
    private val fAdsDateTimeManager: DateTimeHelper
) {
    /**
     * Set by markResumed from the date-time helper.
     */
    private val resumeTime = AtomicLong()
    private val initTime = AtomicLong()

    /**
     * The target time is the init time plus the delay after absLong. For example, init at 1000,
     * delay 500 and now 1200 give a target of 1500, so the action runs on the UI thread 300 ms
     * later; now 1600 runs it inline. Before markInitialized the init time is 0, so the target is
     * already past and the action runs at once.
     */
    fun runWhenInitialized(action: Function0<Unit>, delayMillis: Long, typeWF: String) {
        synchronized(this) {
            val currentTime = fAdsDateTimeManager.currentTimeMillis()
            val targetTime = initTime.get() + absLong(delayMillis)

            val remainingDelay = calculateRemainingDelay(targetTime, currentTime)

            if (currentTime >= targetTime) {
                action.invoke()
            } else if (remainingDelay > 0) {
                AppLogger.log(
                    "[WF delay after initialization]  %s  %s  %s ",
                    "invoke WF initialization in the future, delay is: ", remainingDelay, typeWF
                )
                fadsTaskExecutor.runOnUiThreadDelayed(action, remainingDelay)
            } else {
                action.invoke()
            }
        }
    }

    /**
     * Calls to runWhenInitialized made before this see an init time of 0.
     */
    fun markInitialized() {
        initTime.set(fAdsDateTimeManager.currentTimeMillis())
    }

    fun markResumed() {
        resumeTime.set(fAdsDateTimeManager.currentTimeMillis())
    }

    private fun calculateRemainingDelay(targetTime: Long, currentTime: Long): Long {
        val delay = targetTime - currentTime
        return if (delay < 0) 0 else delay
    }
}
