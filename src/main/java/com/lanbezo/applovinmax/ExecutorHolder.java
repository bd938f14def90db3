/*
 * Process-wide holder, created lazily on the first getInstance call under the class lock, that
 * owns one main-thread executor and one background executor. execute posts work to the main
 * thread, while flush shuts the background executor down through the StoppableExecutor interface.
 */
package com.lanbezo.applovinmax;

import java.util.concurrent.Executor;

import app.ads2.BackgroundExecutor;

/**
 * Executor Holder is used to maintain executor from one location.
 */

public class ExecutorHolder {
    private final Executor backgroundExecutor;
    private final Executor mainExecutor;
    private static ExecutorHolder instance;

    private ExecutorHolder() {
        mainExecutor = new MainThreadExecutor();
        backgroundExecutor = new BackgroundExecutor();
    }

    public static ExecutorHolder getInstance() {
        synchronized (ExecutorHolder.class) {
            if (instance == null) {
                synchronized (ExecutorHolder.class) {
                    instance = new ExecutorHolder();
                }
            }

            return instance;
        }
    }

    public void flush() {
        ((StoppableExecutor) backgroundExecutor).shutdown();
    }

    public void execute(Runnable runnable) {
        mainExecutor.execute(runnable);
    }
}
