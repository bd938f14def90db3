/*
 * Implements the service locator by building the SDK's dependencies lazily, on first request, and
 * returning the same instance on later calls. The properties form a graph: the first
 * requestConfigUseCase() builds the config repository, which needs storage, cache, mappers and the
 * network manager, plus the analytics use case, which needs dataBaseModule and deviceModule.
 * Kotlin's lazy is synchronized by default, so concurrent first calls still get one instance. The
 * delegate listener and the lifecycle manager are plain settable fields, and the task executor is
 * requested from FadsCommonFactory on every call.
 */
package com.almedex.fadskit.sdk.injection

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.almedex.fadskit.sdk.analytics.AnalyticsRepository
import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.banner.BannerPreCacheManager
import com.almedex.fadskit.sdk.common.FadsUIManager
import com.almedex.fadskit.sdk.common.LifeCycleManager
import com.almedex.fadskit.sdk.common.ObservableManager
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.injection.FadsCommonFactory
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.common.system.DateTimeManagerImpl
import com.almedex.fadskit.sdk.common.system.FadsKitConnectionManagerImpl
import com.almedex.fadskit.sdk.config.FadsKitConfigRepository
import com.almedex.fadskit.sdk.config.IFadsKitConfigRepository
import com.almedex.fadskit.sdk.config.IRequestConfigUseCase
import com.almedex.fadskit.sdk.config.RequestConfigUseCase
import com.almedex.fadskit.sdk.network.JsonManager
import com.almedex.fadskit.sdk.network.NetworkManager
import com.almedex.fadskit.sdk.network.NetworkManagerImpl
import com.almedex.fadskit.sdk.storage.FadsKitCache
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import com.almedex.fadskit.sdk.storage.FadsKitRepositoryImpl
import com.almedex.fadskit.sdk.storage.SystemStorage
import com.almedex.fadskit.sdk.storage.SystemStorageImpl
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Builds the SDK's dependencies, each once and on first use, for [FadsKitServiceLocator.instance].
 */
internal class DependenciesFactory(
    override val activity: Activity,
    private val application: Application
) : FadsKitServiceLocator {

    /**
     * The use cases, the banner pre-cache manager and the task executor get this weak reference,
     * while deviceModule receives the activity directly.
     */
    private val activityWeak = WeakReference(activity)

    private val observableManager by lazy { ObservableManager() }

    /**
     * Volatile, so a delegate set on one thread is seen by reads on another; null until
     * fAdsKitSetDelegate(listener) is called.
     */
    @Volatile
    private var listener: FAdsKitListener? = null

    /**
     * Not lazy: stays null, and lifeCycleManager() returns null, until initLifeCycleManager runs.
     */
    private var lifeCycleManager: LifeCycleManager? = null

    private val jsonManager by lazy { JsonManager() }

    private val cache by lazy { FadsKitCache() }

    private val systemStorage: SystemStorage by lazy { SystemStorageImpl(application, jsonManager) }

    private val dateTimeManager: DateTimeManager by lazy {
        // Elapsed realtime counts from boot and keeps running in sleep, so measured intervals hold
        // even if the wall clock is changed.
        DateTimeManagerImpl(Locale.getDefault()) { SystemClock.elapsedRealtime() }
    }

    private val deviceModule by lazy {
        // The connectivity manager comes from the application rather than the activity.
        DeviceModule(
            activity, cache, systemStorage, FadsKitConnectionManagerImpl(
                application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            )
        )
    }

    private val networkManager: NetworkManager by lazy {
        NetworkManagerImpl(deviceModule.deviceManager, jsonManager)
    }

    private val dataBaseModule by lazy {
        // Building this also builds deviceModule, networkManager and a task executor;
        // analyticsRepository() and analyticsUseCase() both read from it, so the first analytics
        // request builds all of them.
        DataBaseModule(
            application, taskExecutor(), cache, systemStorage, networkManager, dateTimeManager,
            deviceModule.deviceManager
        )
    }

    private val fadsKitRepository: FadsKitRepository by lazy {
        FadsKitRepositoryImpl(dateTimeManager, systemStorage, cache, observableManager)
    }

    private val mappersModule by lazy { MappersModule() }

    private val fadsKitConfigRepository: IFadsKitConfigRepository by lazy {
        FadsKitConfigRepository(systemStorage, cache, mappersModule, networkManager)
    }

    private val requestConfigUseCase: IRequestConfigUseCase by lazy {
        // Calling analyticsUseCase() here makes dataBaseModule exist before this use case does.
        RequestConfigUseCase(fadsKitConfigRepository, taskExecutor(), dateTimeManager, analyticsUseCase())
    }

    private val useCasesModule by lazy {
        UseCasesModule(activityWeak, taskExecutor(), analyticsUseCase(), dateTimeManager, fadsKitRepository)
    }

    private val bannerPreCacheManager by lazy {
        // Needs deviceModule's display manager and the banner water flow use case, so first access
        // builds both modules.
        BannerPreCacheManager(
            activityWeak, taskExecutor(), deviceModule.displayManager,
            useCasesModule.bannerWaterFlowUseCase
        )
    }

    private val fadsUIManager by lazy { FadsUIManager(bannerPreCacheManager) }

    override fun observableManager(): ObservableManager = observableManager

    override fun fAdsKitSetDelegate(): FAdsKitListener? = listener

    override fun fAdsKitSetDelegate(listener: FAdsKitListener?) {
        this.listener = listener
    }

    override fun deviceModule(): DeviceModule = deviceModule

    override fun analyticsRepository(): AnalyticsRepository = dataBaseModule.analyticsRepository

    override fun analyticsUseCase(): IAnalyticsUseCase = dataBaseModule.analyticsUseCase

    override fun cache(): FadsKitCache = cache

    override fun systemStorage(): SystemStorage = systemStorage

    override fun dateTimeManager(): DateTimeManager = dateTimeManager

    override fun bannerPreCacheManager(): BannerPreCacheManager = bannerPreCacheManager

    override fun lifeCycleManager(): LifeCycleManager? = lifeCycleManager

    override fun initLifeCycleManager(lifeCycleManager: LifeCycleManager) {
        this.lifeCycleManager = lifeCycleManager
    }

    /**
     * Not cached here: each call asks FadsCommonFactory again, so whether callers share one
     * executor depends on that factory.
     */
    override fun taskExecutor(): TaskExecutor = FadsCommonFactory.initializeTaskExecutor(activityWeak)

    override fun fadsUIManager(): FadsUIManager = fadsUIManager

    override fun networkManager(): NetworkManager = networkManager

    override fun fadsKitRepository(): FadsKitRepository = fadsKitRepository

    override fun fadsKitConfigRepository(): IFadsKitConfigRepository = fadsKitConfigRepository

    override fun requestConfigUseCase(): IRequestConfigUseCase = requestConfigUseCase

    override fun mappersModule(): MappersModule = mappersModule

    override fun useCasesModule(): UseCasesModule = useCasesModule
}
