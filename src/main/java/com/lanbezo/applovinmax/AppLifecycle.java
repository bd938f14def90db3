/*
 * Reads the process-wide lifecycle from ProcessLifecycleOwner; the app counts as foreground only
 * when that lifecycle is STARTED or RESUMED.
 */
package com.lanbezo.applovinmax;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public final class AppLifecycle {
    public static Lifecycle getLifecycle2() {
        return ProcessLifecycleOwner.get().getLifecycle();
    }

    public static boolean isAppForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED
                || ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.STARTED;
    }
}
