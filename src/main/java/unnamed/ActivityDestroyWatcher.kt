/*
 * Watches activity lifecycle events and reacts only when an activity whose canonical class name
 * matches activityName, ignoring case, is destroyed: it calls unregisterLifecycleCallbacks with
 * that activity, then runs activityDestroyed.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityDestroyWatcher(
        private val activityName: String,
        private val activityDestroyed: () -> Unit
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // A null canonicalName, as for a local or anonymous activity class, never matches, because
        // activityName is non-null.
        if (activity.javaClass.canonicalName.equals(activityName, ignoreCase = true)) {
            unregisterLifecycleCallbacks(activity)
            activityDestroyed()
        }
    }
}
