/*
 * Adds a shutdown call to Executor so that its owner can stop it.
 */
package com.lanbezo.applovinmax;

import java.util.concurrent.Executor;

public interface StoppableExecutor extends Executor {
    void shutdown();
}
