package com.almedex.applovinmax;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import logger.FadsLogger;

/**
 * 5-second timeout on the main looper for a failed show. Each startTimer posts a new run and does
 * not replace earlier ones.
 */
public class FAdsFailToShowTimer {

    private final Handler handler;

    private @Nullable
    FunctionCallback timeoutCallback = null; // Хранение колбэка

    // Инициализация обработчика для работы с главным потоком
    public FAdsFailToShowTimer(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    // Функция для отмены запущенного таймера
    public void cancelTimer(String TAG) {
        try{
            FadsLogger.INSTANCE.log(" cancelTimerFailToShow: %s %s ", TAG, TIME_OUT);
            // This drops every pending timeout posted through this handler.
            handler.removeCallbacksAndMessages(null);  // Очищаем очередь выполнения
            timeoutCallback = null;
        }catch (Exception e) {
            FadsLogger.INSTANCE.log(" Error cancelTimerFailToShow: %s ", e.getLocalizedMessage());
        }
    }

    private static final long TIME_OUT = 5000L;

    void startTimer(final String TAG, final FunctionCallback callback) {
        FadsLogger.INSTANCE.log(" startTimerFailToShow: %s %s ", TAG, TIME_OUT);
        // Выполняем таймер с задержкой 5 секунд
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FadsLogger.INSTANCE.log(TAG + " stopTimerFailToShow: %s ", TIME_OUT);

                // The passed callback always runs first, then the stored timeoutCallback if one is
                // set.
                callback.invoke();
                // Выполняем тайм аут callback, если он установлен
                if (timeoutCallback != null) {
                    timeoutCallback.invoke();
                }

                // After firing, all pending runs on this handler are cleared, including timers
                // started in the meantime.
                cancelTimer(TAG);
            }
        }, TIME_OUT);  // 5000 мс = 5 секунд
    }
}
