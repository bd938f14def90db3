// Stand-in for androidx.lifecycle:lifecycle-process (ProcessLifecycleOwner), an AAR served only by
// Google's Maven. The process's lifecycle follows its activities, through the application's
// activity callbacks: started while one is started, resumed while one is resumed. It starts from
// the process's own importance, as the app may already be in front when it is first asked.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;
    private final ProcessLifecycle lifecycle = new ProcessLifecycle();
    private int started;
    private int resumed;

    public static synchronized ProcessLifecycleOwner get() {
        if (instance == null) {
            instance = new ProcessLifecycleOwner();
            instance.attach();
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void attach() {
        Application app = currentApplication();
        // If no application is found, this stub's lifecycle stays CREATED for good; AndroidX
        // tracks the app's activities from startup.
        if (app == null) return;
        lifecycle.state = isForeground(app) ? Lifecycle.State.RESUMED : Lifecycle.State.CREATED;
        if (lifecycle.state == Lifecycle.State.RESUMED) { started = 1; resumed = 1; }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { if (started++ == 0) lifecycle.move(Lifecycle.State.STARTED); }
            public void onActivityResumed(Activity a) { if (resumed++ == 0) lifecycle.move(Lifecycle.State.RESUMED); }
            // AndroidX waits about 700 ms before reporting pause and stop, so that a configuration
            // change does not show as going to the background; this stub moves at once.
            public void onActivityPaused(Activity a) { if (resumed > 0 && --resumed == 0) lifecycle.move(Lifecycle.State.STARTED); }
            public void onActivityStopped(Activity a) { if (started > 0 && --started == 0) lifecycle.move(Lifecycle.State.CREATED); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    private final class ProcessLifecycle extends Lifecycle {
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private Lifecycle.State state = Lifecycle.State.CREATED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            // If an observer is added a second time, this stub replaces it and sends it the events
            // again; AndroidX ignores the second add.
            observers.put(observer, eventObserver);
            Lifecycle.State reached = Lifecycle.State.INITIALIZED;
            while (reached.compareTo(state) < 0) {
                Lifecycle.Event up = Lifecycle.Event.upFrom(reached);
                eventObserver.onStateChanged(ProcessLifecycleOwner.this, up);
                reached = up.getTargetState();
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return state;
        }

        void move(Lifecycle.State target) {
            while (state != target) {
                Lifecycle.Event event = state.compareTo(target) < 0 ? Lifecycle.Event.upFrom(state) : Lifecycle.Event.downFrom(state);
                state = event.getTargetState();
                for (LifecycleEventObserver observer : new ArrayList<>(observers.values())) {
                    observer.onStateChanged(ProcessLifecycleOwner.this, event);
                }
            }
        }
    }
}
