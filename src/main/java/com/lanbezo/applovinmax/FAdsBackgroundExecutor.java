/*
 * Tasks go to a background HandlerThread through a Handler, and the running flag records whether
 * that handler exists. If the constructor fails, running stays false, so the first execute retries
 * through restartThread. Every method catches its own exceptions and logs them instead of
 * throwing.
 */
package com.lanbezo.applovinmax;

import android.os.Handler;
import android.os.HandlerThread;

import logging.AppLogger;

/**
 * Single-thread executor on a HandlerThread; tasks run in the order posted. After shutdown, the
 * next execute starts a new thread instead of dropping the task.
 */
public class FAdsBackgroundExecutor implements StoppableExecutor {
    /**
     * Non-null exactly while running is true, because both are set and cleared together.
     */
    private Handler handler;
    private boolean running = false;

    FAdsBackgroundExecutor() {
        try {
            final HandlerThread thread = new HandlerThread("FadsBackgroundThread");
            thread.start();

            handler = new Handler(thread.getLooper());
            // Set only after the handler exists, so a failed thread start leaves the executor
            // stopped.
            running = true;
        } catch (Exception error) {
            AppLogger.log("FadsBackgroundExecutor onError: %s ", error.getLocalizedMessage());
        }
    }

    @Override
    public void shutdown() {
        try {
            if (running) {
                // quit() discards messages still queued, so tasks posted before shutdown may never
                // run.
                handler.getLooper().quit();
                handler = null;
                running = false;
            }
        } catch (Exception error) {
            AppLogger.log("FadsBackgroundExecutor shutdown onError: %s", error.getLocalizedMessage());
        }
    }

    public void restartThread() {
        try {
            // Does nothing while running, so repeated calls never start a second thread.
            if (!running) {
                HandlerThread thread = new HandlerThread("BackgroundThread");
                thread.start();
                handler = new Handler(thread.getLooper());
                running = true;
            }
        } catch (Exception error) {
            AppLogger.log("FadsBackgroundExecutor shutdown onError: %s ", error.getLocalizedMessage());
        }
    }

    @Override
    public void execute(Runnable command) {
        try {
            if (running) {
                handler.post(command);
            } else {
                restartThread();
                // restartThread swallows its errors, so running is checked again; if the restart
                // failed, the command is not posted.
                if (running) {
                    handler.post(command);
                }
            }
        } catch (Exception error) {
            AppLogger.log("FadsBackgroundExecutor execute onError: %s ", error.getLocalizedMessage());
        }
    }
}
