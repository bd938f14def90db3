package com.lanbezo.admobmediation;

import android.content.Context;
import android.os.Handler;

/**
 * Guards a full-screen ad whose closed state may never arrive: once started, the callback runs on
 * the main thread after 5000 ms unless cancel comes first. A second start while one is pending is
 * ignored.
 */
class LoadTimer {
    private final Handler handler;
    private boolean active;

    LoadTimer(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    void start(String tag, VoidCallback callback) {
        if (active) return;
        active = true;
        FAdsUtils.log(tag + " startTimerProtectionForSkippedClosedState");
        handler.postDelayed(() -> {
            active = false;
            callback.invoke();
        }, 5000);
    }

    void cancel(String tag) {
        if (!active) return;
        active = false;
        handler.removeCallbacksAndMessages(null);
        FAdsUtils.log(tag + " stopTimerProtectionForSkippedClosedState");
    }
}
