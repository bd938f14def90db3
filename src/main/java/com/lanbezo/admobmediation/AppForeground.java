/*
 * Reports foreground from the whole process lifecycle rather than any single activity, treating
 * exactly the STARTED and RESUMED states as foreground.
 */
package com.lanbezo.admobmediation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Returns true if the app is in foreground
 */
public final class AppForeground {
    protected AppForeground() {}

    public static boolean isAppInForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED
                || ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.STARTED;
    }
}
