/*
 * Supplies one shared Executor whose execute method hands every Runnable to TaskRunner.runTask
 * rather than running it itself.
 */
package ad.core;

import java.util.concurrent.Executor;

public class ExecutorProvider {
    private static final Executor executor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            TaskRunner.runTask(runnable);
        }
    };

    public static Executor getExecutor() {
        return executor;
    }
}
