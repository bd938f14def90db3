/*
 * Exposes an activity and a use-case module, and keeps one process-wide locator that the first
 * instance() call creates under a lock.
 */
package com.almedex.fadskit.sdk.cmp.injection

import android.app.Activity

interface CmpServiceLocator {

    val activity: Activity?

    fun useCasesModule(): CmpUseCasesModule

    companion object {

        private var instance: CmpServiceLocator? = null

        private val LOCK = Any()

        fun instance(context: Activity): CmpServiceLocator {
            return synchronized(LOCK) {
                instance ?: CmpDependencyFactory(context).also { instance = it }
            }
        }

        /**
         * The next instance() call after this builds a fresh factory from the given activity.
         */
        fun swap() {
            instance = null
        }

        fun getServiceLocator() = instance
    }
}
