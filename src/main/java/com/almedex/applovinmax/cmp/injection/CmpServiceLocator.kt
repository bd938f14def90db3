/*
 * Defines the CMP service locator and keeps one process-wide instance in its companion.
 * instance(context) creates a CmpDependencyFactory under a lock only when none exists, so later
 * contexts are ignored until swap() clears it. serviceLocator returns the current instance, or
 * null, without creating one.
 */
package com.almedex.applovinmax.cmp.injection

import android.content.Context

import com.almedex.applovinmax.cmp.ICmpManagerRepository

internal interface CmpServiceLocator {

    fun cmpManagerRepository(): ICmpManagerRepository

    val activity: Context?

    companion object Companion {
        private var instance: CmpServiceLocator? = null
        private val LOCK = Any()

        val serviceLocator: CmpServiceLocator?
            get() = instance

        fun instance(context: Context): CmpServiceLocator {
            synchronized(LOCK) {
                if (instance == null) {
                    instance = CmpDependencyFactory(context)
                }
                return instance as CmpServiceLocator
            }
        }

        /** Sets [instance] to null. */
        fun swap() {
            instance = null
        }
    }
}
