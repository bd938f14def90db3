/*
 * Lazily creates one process-wide instance that posts runnables to the Android main looper's
 * message queue. The first getInstance call must supply a Context, and that context is used only
 * to obtain the main looper.
 */
package app.game3;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MainThreadPoster {
    private static MainThreadPoster instance;
    @Nullable
    private Handler mainHandler = null;

    private MainThreadPoster(@NonNull Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Only the first call creates the instance. Contexts passed on later calls are ignored, and
     * the existing instance is returned.
     */
    public static MainThreadPoster getInstance(@NonNull Context context) {
        synchronized (MainThreadPoster.class) {
            if (instance == null) {
                synchronized (MainThreadPoster.class) {
                    instance = new MainThreadPoster(context);
                }
            }
            return instance;
        }
    }

    /**
     * Queues r to run later on the main thread and returns at once, without waiting for it to run.
     */
    synchronized public void post(@NonNull Runnable r) {
        if (mainHandler != null) {
            mainHandler.post(r);
        }
    }
}
