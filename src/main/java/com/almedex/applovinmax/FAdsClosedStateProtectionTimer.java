package com.almedex.applovinmax;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import logger.FadsLogger;

/**
 * One-shot 5-second guard on the main looper, with at most one pending run at a time.
 */
class FAdsClosedStateProtectionTimer {

    private boolean timerActive;

    private final Handler handler;

    // Инициализация обработчика для работы с главным потоком
    public FAdsClosedStateProtectionTimer(Context context) {
        handler = new Handler(context.getMainLooper());
    }


    // Функция для запуска таймера защиты
    public void startTimerProtection(String TAG, final @NonNull FunctionCallback callback) {
        // A second start while the timer is active is ignored, so the first callback and delay
        // stand.
        if (!timerActive) {  // Запускаем, только если таймер ещё не активен
            timerActive = true;

            FadsLogger.INSTANCE.log(" startTimerProtectionForSkippedClosedState: %s ", TAG);

            // Выполняем таймер с задержкой 5 секунд
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the callback, so the callback may start a new
                    // timer.
                    timerActive = false;  // Таймер завершён
                    // Вызов callback функции после завершения таймера
                    callback.invoke();  // Вызов функции
                }
            }, 5000);  // 5000 мс = 5 секунд
        }
    }

    // Функция для отмены запущенного таймера
    public void stopTimerProtection(String TAG) {
        if (timerActive) {  // Если таймер активен, то останавливаем его
            timerActive = false;
            // This clears every pending message on this handler, which belongs to this instance
            // only.
            handler.removeCallbacksAndMessages(null);  // Очищаем очередь выполнения
            FadsLogger.INSTANCE.log("stopTimerProtectionForSkippedClosedState: %s ", TAG);
        }
    }
}
