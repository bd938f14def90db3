/*
 * Runs a single delayed action on the context's main looper five seconds after startTimer, unless
 * stopTimer cancels it first. While an action is pending, further starts are ignored.
 */
package com.lanbezo.applovinmax;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import logging.AppLogger;

class FAdsClosedStateProtectionTimer {
    private final Handler handler;
    private boolean timerActive;
    private final long timeoutMillis = 5000;

    public FAdsClosedStateProtectionTimer(Context activity) {
        this.handler = new Handler(activity.getMainLooper());
    }

    public void startTimer(String mediation, @NonNull final Action action) {
        if (!timerActive) {
            timerActive = true;
            AppLogger.log(" startTimerProtectionForSkippedClosedState: %s ", mediation);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the action runs, so the action itself may start a new timer.
                    timerActive = false;
                    action.invoke();
                }
            }, timeoutMillis);
        }
    }

    public void stopTimer(String mediation) {
        if (timerActive) {
            timerActive = false;
            // Removes every callback and message on this handler. Because the handler is private
            // and only this timer posts to it, only the pending timeout is affected.
            handler.removeCallbacksAndMessages(null);
            AppLogger.log("stopTimerProtectionForSkippedClosedState: %s ", mediation);
        }
    }
}
