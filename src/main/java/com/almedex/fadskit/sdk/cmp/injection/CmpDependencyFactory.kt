/*
 * Builds the CMP object graph for one activity: storage, cache, repository and use-case module,
 * each created lazily when first requested. It holds the activity only weakly, uses the
 * application context for storage, and initializes the shared task executor on construction.
 */
package com.almedex.fadskit.sdk.cmp.injection

import android.app.Activity
import com.almedex.fadskit.sdk.cmp.ICmpManagerRepository
import com.almedex.fadskit.sdk.cmp.data.CmpCacheManager
import com.almedex.fadskit.sdk.cmp.data.CmpManagerRepository
import com.almedex.fadskit.sdk.cmp.data.CmpStorage
import com.almedex.fadskit.sdk.common.injection.FadsCommonFactory
import java.lang.ref.WeakReference

class CmpDependencyFactory(activity: Activity) : CmpServiceLocator {

    /**
     * Once the activity is garbage-collected, the activity property returns null.
     */
    private val activityWeak = WeakReference(activity)

    private val appContext = activity.applicationContext

    private val cmpUseCasesModule by lazy {
        CmpUseCasesModule(
            FadsCommonFactory.fadsInitializationSDKUseCase(activityWeak),
            cmpManagerRepository
        )
    }

    /**
     * This is declared after cmpUseCasesModule, and lazy delegation lets that module still read it
     * on first access.
     */
    private val cmpManagerRepository: ICmpManagerRepository by lazy {
        CmpManagerRepository(cache, CmpStorage(appContext))
    }

    private val cache by lazy { CmpCacheManager() }

    init {
        FadsCommonFactory.initializeTaskExecutor(activityWeak)
    }

    override val activity: Activity?
        get() = activityWeak.get()

    override fun useCasesModule(): CmpUseCasesModule {
        return cmpUseCasesModule
    }
}
