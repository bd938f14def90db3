/*
 * Shares a main-thread Handler and one small background thread pool, built once when the class
 * loads.
 */
package app.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AppExecutors {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ThreadPoolExecutor backgroundExecutor;

    static {
        ThreadFactory threadFactory = new NamedThreadFactory();
        RejectionHandler rejectionHandler = new RejectionHandler();
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(5);
        // Tasks go first to the one core thread, then to the five-slot queue; a second thread
        // starts only when the queue is full, and beyond that the rejection handler receives them.
        backgroundExecutor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, workQueue, threadFactory, rejectionHandler);
        // Lets even the core thread exit after 30 idle seconds.
        backgroundExecutor.allowCoreThreadTimeOut(true);
    }
}
