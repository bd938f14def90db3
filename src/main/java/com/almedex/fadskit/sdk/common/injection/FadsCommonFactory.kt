/*
 * Lazily builds and caches one task executor, one adapters configuration manager and one
 * initialization use case, and returns the same instances until clearData drops them.
 * fadsInitializationSDKUseCase creates the pieces in dependency order: first the executor, then
 * the adapters manager, then the use case that takes both. The activity reference is used only
 * when the executor is first created. Later calls with a different activity keep the earlier
 * executor.
 */
package com.almedex.fadskit.sdk.common.injection

import android.app.Activity
import com.almedex.fadskit.sdk.baseadapters.FadsAdaptersConfigurationManager
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.TaskExecutorImpl
import com.almedex.fadskit.sdk.initialization.FadsInitializationSDKUseCase
import com.almedex.fadskit.sdk.initialization.IFadsInitializationSDKUseCase
import com.almedex.fadskit.sdk.logs.LogManager
import java.lang.ref.WeakReference

/**
 * Фабрика для создания [FadsInitializationSDKUseCase] и [TaskExecutorImpl]
 */
internal object FadsCommonFactory {

    private var fadsInitializationSDKUseCase: IFadsInitializationSDKUseCase? = null

    private var fadsAdapterConfigurationManager: FadsAdaptersConfigurationManager? = null

    private var taskExecutor: TaskExecutor? = null

    /**
     * Clears cached instances
     */
    fun clearData() {
        // After this, the next fadsInitializationSDKUseCase call builds fresh instances, with the
        // executor bound to the activity passed at that time.
        taskExecutor = null
        fadsAdapterConfigurationManager = null
        fadsInitializationSDKUseCase = null
    }

    /**
     * Provided [FadsInitializationSDKUseCase]
     */
    fun fadsInitializationSDKUseCase(activity: WeakReference<Activity>): IFadsInitializationSDKUseCase {
        initializeTaskExecutor(activity)

        if (fadsAdapterConfigurationManager == null) {
            fadsAdapterConfigurationManager = FadsAdaptersConfigurationManager()
        }

        // The use case captures the current adapters manager and executor when it is built, so
        // clearData resets all three together to keep them matched.
        if (fadsInitializationSDKUseCase == null) {
            fadsInitializationSDKUseCase = FadsInitializationSDKUseCase(
                adaptersManager = fadsAdapterConfigurationManager!!,
                taskExecutor = taskExecutor!!
            )
        }

        return fadsInitializationSDKUseCase!!
    }

    /**
     * Provided [TaskExecutorImpl]
     */
    fun initializeTaskExecutor(activity: WeakReference<Activity>): TaskExecutor {
        return try {
            if (taskExecutor == null) {
                taskExecutor = TaskExecutorImpl(activity = activity).apply {
                    LogManager.log("initializeTaskExecutor ok ")
                }
            }
            taskExecutor!!
        } catch (e: Exception) {
            LogManager.log("initializeTaskExecutor error: ${e.localizedMessage}")
            taskExecutor!!
        }
    }
}
