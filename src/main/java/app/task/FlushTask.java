/*
 * Runnable that, when run, calls flush on its FlushHandler target's queue.
 */
package app.task;

public final class FlushTask implements Runnable {

    public final FlushHandler target;

    public FlushTask(FlushHandler target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.queue.flush();
    }

}
