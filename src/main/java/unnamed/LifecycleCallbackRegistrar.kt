/*
 * Extension functions that add or remove an ActivityDestroyWatcher as lifecycle callbacks on the
 * activity's Application. A null activity does nothing, and any Throwable is caught and logged.
 */
package unnamed

import android.app.Activity

fun ActivityDestroyWatcher.registerLifecycleCallbacks(activity: Activity?) {
    try {
        activity?.application?.registerActivityLifecycleCallbacks(this)
    } catch (e: Throwable) {
        Logger2.log("register lifecycle manager error: ${e.localizedMessage}", true)
    }
}

fun ActivityDestroyWatcher.unregisterLifecycleCallbacks(activity: Activity?) {
    try {
        activity?.application?.unregisterActivityLifecycleCallbacks(this)
    } catch (e: Throwable) {
        Logger2.log("unregister lifecycle manager error: ${e.localizedMessage}", true)
    }
}
