package com.lanbezo.admobmediation;

import java.util.concurrent.Executor;

/**
 * Holds the serial and the concurrent executors.
 */
public class FAdsExecutors {
  /**
   * Both executors must also implement FAdsScheduledExecutor, because schedule and reset cast to
   * it and throw ClassCastException otherwise.
   */
  private final Executor serialExecutor = new FAdsSerialExecutor();
  private final Executor concurrentExecutor = new FAdsConcurrentExecutor();
  private static FAdsExecutors instance;

  private FAdsExecutors() {
  }

  /**
   * Get an instance for this object
   *
   * @return the shared instance
   */
  public static FAdsExecutors getInstance() {
    // The null check and the creation both run under the class lock, so concurrent first calls
    // create exactly one instance.
    synchronized (FAdsExecutors.class) {
      if (instance == null) {
        synchronized (FAdsExecutors.class) {
          instance = new FAdsExecutors();
        }
      }
    }
    return instance;
  }

  /**
   * Executes an action on the concurrent executor
   *
   * @param runnable action to be executed
   */
  public void executeConcurrent(Runnable runnable) {
    concurrentExecutor.execute(runnable);
  }

  /**
   * Schedules an action on the serial executor
   *
   * @param runnable action to be executed
   */
  public void scheduleSerial(Runnable runnable) {
    ((FAdsScheduledExecutor) serialExecutor).schedule(runnable);
  }

  /**
   * Executes an action on the serial executor
   *
   * @param runnable action to be executed
   */
  public void executeSerial(Runnable runnable) {
    serialExecutor.execute(runnable);
  }

  /**
   * Resets the concurrent executor
   */
  public void resetConcurrent() {
    ((FAdsScheduledExecutor) concurrentExecutor).reset();
  }

  /**
   * Schedules an action on the concurrent executor
   *
   * @param runnable action to be executed
   */
  public void scheduleConcurrent(Runnable runnable) {
    ((FAdsScheduledExecutor) concurrentExecutor).schedule(runnable);
  }
}
