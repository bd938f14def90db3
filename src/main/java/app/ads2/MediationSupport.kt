/*
 * Detects once, when the object is first used, whether each of two optional mediation adapter
 * classes can be loaded, and exposes the results as flags callable as static methods. Both flags
 * start false and are only set to true during that detection.
 */
package app.ads2

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

object MediationSupport {

    private val applovinAvailable: AtomicBoolean = AtomicBoolean()
    private val admobAvailable: AtomicBoolean = AtomicBoolean()

    init {
        detectMediators()
    }

    private fun detectMediators() {
        try {
            // Passing false for initialize only checks that the class can be loaded, without
            // running its static initializers.
            Class.forName(
                "com.lanbezo.applovinmax.FAdsApplovinMax",  /* not initialize */
                false,
                MediationSupport::class.java.classLoader
            )
            // class exists
            applovinAvailable.set(true)
        } catch (e: Throwable) {
            // Catching Throwable also covers linkage errors, and the flag stays false.
            Log.e("Proxy_android ", "v3 mediation is not supported")
        }

        try {
            Class.forName(
                "com.lanbezo.admobmediation.FAdsAdmob",  /* not initialize */
                false,
                MediationSupport::class.java.classLoader
            )
            // class exists
            admobAvailable.set(true)
        } catch (e: Throwable) {
            Log.e("Proxy_android ", "v4 mediation is not supported")
        }
    }

    @JvmStatic
    fun isAdmobAvailable(): Boolean {
        return admobAvailable.get()
    }

    @JvmStatic
    fun isApplovinAvailable(): Boolean {
        return applovinAvailable.get()
    }

}
