/*
 * Runs BaseTask objects one at a time in arrival order. enqueue makes this queue the task's
 * listener and starts a task only when none is active. Each finish callback clears the active task
 * and starts the next pending one on a single-thread executor.
 */
package ad.core;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements BaseTask.TaskListener{

    private final ArrayDeque<BaseTask> pending = new ArrayDeque<>();
    private BaseTask active = null;

    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);


    private void runNext() {
        // poll returns null on an empty queue, which leaves active null so the next enqueue starts
        // its task at once.
        active = pending.poll();

        if (active != null) {
            active.execute(executor);
        }
    }


    @Override
    public void onTaskFinished(BaseTask task) {
        active = null;

        runNext();
    }


    public void enqueue( BaseTask t ) {
        t.setListener(this);
        this.pending.add( t );

        if( active == null ) {
            runNext();
        }
    }
}
