/*
 * Builds and holds the CMP objects for one service locator: one cache and one repository, both
 * created lazily on first use and then reused. The given context is held only weakly, so activity
 * may return null once it is collected. Storage uses the application context instead.
 */
package com.almedex.applovinmax.cmp.injection

import android.content.Context

import com.almedex.applovinmax.cmp.ICmpManagerRepository
import com.almedex.applovinmax.cmp.data.CmpCacheManager
import com.almedex.applovinmax.cmp.data.CmpManagerRepository
import com.almedex.applovinmax.cmp.data.CmpStorage

import java.lang.ref.WeakReference

internal class CmpDependencyFactory(
    activity: Context
) : CmpServiceLocator {

    private val cache by lazy { CmpCacheManager() }

    private val activityWeak: WeakReference<Context> = WeakReference(activity)

    /**
     * Captured eagerly at construction, so storage does not depend on the weakly held context.
     */
    private val appContext: Context = activity.applicationContext

    override val activity: Context?
        get() = activityWeak.get()

    override fun cmpManagerRepository(): ICmpManagerRepository {
        return cmpManagerRepository
    }

    /**
     * Created once, so every cmpManagerRepository() call returns the same repository sharing the
     * same cache.
     */
    private val cmpManagerRepository: ICmpManagerRepository by lazy {
        CmpManagerRepository(
            cache = cache,
            storage = CmpStorage(appContext)
        )
    }
}
