/*
 * Holds a process-wide pair of task targets: a Handler on the activity's main looper and a
 * BackgroundExecutor thread, created together on the first getInstance call. Callers post UI work
 * with postToMain and off-thread work with executeTask; shutdownTasks drops pending main-thread
 * callbacks and stops the background thread, after which executeTask drops its tasks.
 */
package app.ads2;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;

public class ProxyTasksManager {
    private static ProxyTasksManager instance = null;
    public Handler mainHandler;
    public Executor executor;

    private ProxyTasksManager(Activity activity) {
        mainHandler = new Handler(activity.getMainLooper());
        executor = new BackgroundExecutor();
    }

    public static ProxyTasksManager getInstance(Activity activity) {
        synchronized (ProxyTasksManager.class) {
            // Only the first caller's activity is used; later calls return the existing instance
            // whatever activity they pass.
            if (instance == null) {
                synchronized (ProxyTasksManager.class) {
                    instance = new ProxyTasksManager(activity);
                }
            }

            return instance;
        }
    }


    public void shutdownTasks() {
        try {
            mainHandler.removeCallbacksAndMessages(null);
            ((BackgroundExecutor) executor).shutdown();
        } catch (Throwable e) {
            Log.e("Proxy_android", "ProxyTasksManager, error: " + e.getLocalizedMessage());
        }
    }

    public void postToMain(Runnable runnable) {
        try {
            mainHandler.post(runnable);
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
    }

    public void executeTask(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Throwable e) {
            System.out.println(e.getLocalizedMessage());
        }
    }
}
