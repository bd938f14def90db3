/*
 * Lists every dependency the SDK pulls from one shared locator and keeps that locator as a
 * process-wide singleton in the companion object. instance(activity) creates a DependenciesFactory
 * on the first call and returns that same object afterwards. serviceLocator reads the current
 * value without creating it, and swap() drops it so the next instance(activity) builds a fresh
 * one.
 */
package com.almedex.fadskit.sdk.injection

import android.app.Activity
import android.app.Application

import com.almedex.fadskit.sdk.analytics.AnalyticsRepository
import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.banner.BannerPreCacheManager
import com.almedex.fadskit.sdk.common.FadsUIManager
import com.almedex.fadskit.sdk.common.LifeCycleManager
import com.almedex.fadskit.sdk.common.ObservableManager
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.config.IFadsKitConfigRepository
import com.almedex.fadskit.sdk.config.IRequestConfigUseCase
import com.almedex.fadskit.sdk.network.NetworkManager
import com.almedex.fadskit.sdk.storage.FadsKitCache
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import com.almedex.fadskit.sdk.storage.SystemStorage

/**
 * Интерфейс, в котором указаны все доступные зависимости, используемые внутри SDK.
 */

interface FadsKitServiceLocator {

    val activity: Activity

    fun observableManager(): ObservableManager

    /**
     * Getter and setter pair for the listener; the stored value may be null.
     */
    fun fAdsKitSetDelegate(): FAdsKitListener?
    fun fAdsKitSetDelegate(listener: FAdsKitListener?)

    /**
     * Application Sub Modules
     */
    fun deviceModule(): DeviceModule

    /**
     * Analytics
     */
    fun analyticsRepository(): AnalyticsRepository
    fun analyticsUseCase(): IAnalyticsUseCase

    /**
     * System
     */
    fun cache(): FadsKitCache
    fun systemStorage(): SystemStorage
    fun dateTimeManager(): DateTimeManager

    fun bannerPreCacheManager(): BannerPreCacheManager

    /**
     * The return type is nullable and paired with initLifeCycleManager, so callers must handle a
     * null result.
     */
    fun lifeCycleManager(): LifeCycleManager?
    fun initLifeCycleManager(lifeCycleManager: LifeCycleManager)

    fun taskExecutor(): TaskExecutor

    /**
     * UI
     */
    fun fadsUIManager(): FadsUIManager

    fun networkManager(): NetworkManager
    fun fadsKitRepository(): FadsKitRepository
    fun fadsKitConfigRepository(): IFadsKitConfigRepository
    fun requestConfigUseCase(): IRequestConfigUseCase
    fun mappersModule(): MappersModule
    fun useCasesModule(): UseCasesModule

    /*==================SINGLETON METHODS==================*/

    companion object {
        /**
         * Volatile so that the unsynchronized read in serviceLocator and the write in swap are
         * seen by other threads at once.
         */
        @Volatile
        private var instance: FadsKitServiceLocator? = null

        /**
         * Returns null before the first instance call or after swap; it never creates the locator.
         */
        val serviceLocator: FadsKitServiceLocator?
            get() = instance

        /**
         * Synchronized on the companion so two threads racing on the first call cannot create two
         * factories.
         */
        @Synchronized
        fun instance(context: Activity): FadsKitServiceLocator {
            // Only the first caller's activity is used; later calls ignore their argument. For
            // example, calling with activity A and then with B leaves a locator built on A.
            if (instance == null) {
                // The cast requires applicationContext to be an Application; otherwise it throws
                // ClassCastException.
                instance =
                    DependenciesFactory(
                        context,
                        context.applicationContext as Application
                    )
            }
            return instance!!
        }

        /**
         * Removes the service locator object.
         */
        fun swap() {
            // Not synchronized, unlike instance(). After this call, the next instance call builds
            // a new DependenciesFactory with whatever activity it is given.
            instance = null
        }
    }

}
