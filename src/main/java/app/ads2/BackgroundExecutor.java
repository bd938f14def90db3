/*
 * Runs submitted tasks one at a time, in post order, on a dedicated HandlerThread started in the
 * constructor; once shutdown quits its looper, execute silently drops any new task.
 */
package app.ads2;

import android.os.Handler;
import android.os.HandlerThread;

import com.lanbezo.applovinmax.StoppableExecutor;

public class BackgroundExecutor implements StoppableExecutor {
    public final int priority = 3;
    public Handler handler;
    public boolean running = false;
    public int queued = 0;

    public BackgroundExecutor() {
        HandlerThread thread = new HandlerThread("FadsProxyBackgroundThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        running = true;
    }

    @Override
    public void execute(Runnable runnable) {
        // Drops the task after shutdown has run, at which point handler is already null.
        if (running) {
            handler.post(runnable);
        }
    }

    public void shutdown() {
        if (running) {
            handler.getLooper().quit();
            handler = null;
            running = false;
        }
    }

}
