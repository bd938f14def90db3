/*
 * Posts each task to a handler on the main looper; shutdown does nothing, so tasks already posted
 * still run.
 */
package com.lanbezo.applovinmax;

import android.os.Handler;
import android.os.Looper;

/**
 * Executor that posts tasks to the main thread.
 */

class MainThreadExecutor implements StoppableExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadExecutor() {}

    @Override public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    @Override public void shutdown() {

    }
}
