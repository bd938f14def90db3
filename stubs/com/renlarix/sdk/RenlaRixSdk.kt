// Stand-ins for the RenlaRix ad SDK's core helpers (the SDK can't be had here): called members
// only. AppLifecycleHelper keeps the application and tells observers when the app goes to the
// background or comes back; the others log, keep settings, or do nothing an ad SDK would need.
package com.renlarix.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.renlarix.sdk.identity.ExtendedUserIdProviderType
import com.renlarix.sdk.service.RenlaRixService

object AppLifecycleHelper {
    private var application: Application? = null
    private val observers = mutableListOf<ActivityLifecycleObserver>()
    private var started = 0

    abstract class ActivityLifecycleObserver {
        open fun onApplicationInBackground() {}
        open fun onApplicationInForeground() {}
    }

    fun init(application: Application) {
        if (this.application === application) return
        this.application = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) observers.toList().forEach { it.onApplicationInForeground() }
            }

            override fun onActivityStopped(activity: Activity) {
                if (started > 0 && --started == 0) observers.toList().forEach { it.onApplicationInBackground() }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun getGlobalContext(): Context? = application

    fun addActivityLifecycleObserver(observer: ActivityLifecycleObserver) {
        observers += observer
    }
}

object RenlaRixSettings {
    fun initSettings() {}
}

object SensorService : RenlaRixService() {
    override fun initServiceImpl(completeAction: (service: RenlaRixService, success: Boolean) -> Unit) =
        completeAction(this, true)

    override fun resetImpl() {}
}

fun interface ExtendedUserIdListener {
    fun onChanged(userId: String?, type: ExtendedUserIdProviderType, isManaged: Boolean)
}

object RenlaRixTargetingData {
    private var allowLocation = true
    var userIdListener: ExtendedUserIdListener? = null

    fun setAllowLocation(allow: Boolean) {
        allowLocation = allow
    }
}

object StabilityHelper {
    fun logException(source: Any, e: Throwable) {
        Log.w("RenlaRix", source.toString(), e)
    }
}

object Utils {
    fun getHandler(): Handler = Handler(Looper.getMainLooper())
}
