/*
 * Forwards Android activity lifecycle events to lambdas supplied at construction, each defaulting
 * to a no-op, and counts activities through create and destroy events. The destroy callback takes
 * no activity and runs only when that count drops to zero or below. Register an instance as an
 * Application.ActivityLifecycleCallbacks so the count sees every create and destroy.
 */
package com.almedex.fadskit.sdk.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.concurrent.atomic.AtomicInteger

class LifeCycleManager(
    private val activityOnStart: (Activity) -> Unit = {},
    private val activityOnResume: (Activity) -> Unit = {},
    private val activityPaused: (Activity) -> Unit = {},
    private val activityPreDestroyed: () -> Unit = {},
    private val onActivityStopped: (Activity) -> Unit = {}
) : Application.ActivityLifecycleCallbacks {
    // Starts at 1, not 0. One create then one destroy leaves 1, so the destroy callback fires only
    // once destroys outnumber creates by at least one.
    private val countRunningActivities = AtomicInteger(1)

    override fun onActivityPreDestroyed(activity: Activity) {
        // do nothing
    }

    override fun onActivityPostResumed(activity: Activity) {
        // do nothing
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        countRunningActivities.incrementAndGet()
    }

    override fun onActivityDestroyed(activity: Activity) {
        val value = countRunningActivities.decrementAndGet()
        // The check is not one-shot: every later destroy that leaves the count at or below zero
        // calls the lambda again.
        if (value <= 0) {
            activityPreDestroyed.invoke()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        activityPaused.invoke(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        activityOnResume.invoke(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        activityOnStart.invoke(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        onActivityStopped.invoke(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // do nothing
    }
}
