/*
 * Builds the SDK's object graph on demand as a set of nested singleton objects, each grouping
 * related services. Most services are held in Kotlin `lazy` delegates, which use synchronized mode
 * by default, so each is built once on first read and then shared across threads. Some properties
 * are plain getters instead, and they build a fresh instance on every read. Modules reach into one
 * another freely (tracking needs preferences, media needs config and error reporting), so the
 * first read of one service can build a whole chain of others. Declaration order inside a module
 * therefore does not matter, but a cycle among lazy initializers would recurse without end.
 */
package com.moloco.sdk.service_locator

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.moloco.sdk.SdkError
import com.moloco.sdk.internal.NetworkMonitor
import com.moloco.sdk.internal.NetworkMonitorImpl
import com.moloco.sdk.internal.SdkInitializer
import com.moloco.sdk.internal.SdkInitializerImpl
import com.moloco.sdk.internal.android_context.applicationContext
import com.moloco.sdk.internal.error.ErrorReporter
import com.moloco.sdk.internal.error.ErrorReporterImpl
import com.moloco.sdk.internal.error.api.ErrorReportingApi
import com.moloco.sdk.internal.error.crash.CrashReportHandler
import com.moloco.sdk.internal.error.crash.CrashReporter
import com.moloco.sdk.internal.error.crash.CrashReporterImpl
import com.moloco.sdk.internal.error.crash.filters.SdkCrashFilter
import com.moloco.sdk.internal.http.createHttpClient
import com.moloco.sdk.internal.scheduling.dispatcherProvider
import com.moloco.sdk.internal.services.AppLifecycleTracker
import com.moloco.sdk.internal.services.AppLifecycleTrackerImpl
import com.moloco.sdk.internal.services.BackgroundService
import com.moloco.sdk.internal.services.BackgroundServiceImpl
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.DeviceInfoServiceImpl
import com.moloco.sdk.internal.services.EventBatcher
import com.moloco.sdk.internal.services.EventBatcherImpl
import com.moloco.sdk.internal.services.EventService
import com.moloco.sdk.internal.services.EventServiceImpl
import com.moloco.sdk.internal.services.HostInfoService
import com.moloco.sdk.internal.services.HostInfoServiceImpl
import com.moloco.sdk.internal.services.LoggerService
import com.moloco.sdk.internal.services.LoggerServiceImpl
import com.moloco.sdk.internal.services.MetricsService
import com.moloco.sdk.internal.services.MetricsServiceImpl
import com.moloco.sdk.internal.services.NetworkService
import com.moloco.sdk.internal.services.NetworkServiceImpl
import com.moloco.sdk.internal.services.Scheduler
import com.moloco.sdk.internal.services.SchedulerImpl
import com.moloco.sdk.internal.services.SdkPreferences
import com.moloco.sdk.internal.services.SdkPreferencesImpl
import com.moloco.sdk.internal.services.SessionService
import com.moloco.sdk.internal.services.SessionServiceImpl
import com.moloco.sdk.internal.services.SingleObserverBackgroundThenForegroundAnalyticsListener
import com.moloco.sdk.internal.services.StorageService
import com.moloco.sdk.internal.services.StorageServiceImpl
import com.moloco.sdk.internal.services.analytics.AnalyticsService
import com.moloco.sdk.internal.services.analytics.AnalyticsServiceImpl
import com.moloco.sdk.internal.services.config.ConfigService
import com.moloco.sdk.internal.services.config.ConfigServiceImpl
import com.moloco.sdk.internal.services.events.CoreServiceImpl
import com.moloco.sdk.internal.services.events.UserEventBuilderServiceImpl
import com.moloco.sdk.internal.services.init.InitApi
import com.moloco.sdk.internal.services.init.InitApiImpl
import com.moloco.sdk.internal.services.init.InitCacheStore
import com.moloco.sdk.internal.services.init.InitService
import com.moloco.sdk.internal.services.init.InitTracker
import com.moloco.sdk.internal.services.init.InitTrackerImpl
import com.moloco.sdk.internal.services.init.Initializer
import com.moloco.sdk.internal.services.proto.Base64Encoder
import com.moloco.sdk.internal.services.proto.ProtoEncoder
import com.moloco.sdk.internal.services.usertracker.UserTrackerFactory
import com.moloco.sdk.internal.services.usertracker.UserTrackerFactoryImpl
import com.moloco.sdk.internal.services.usertracker.UserTrackerRepository
import com.moloco.sdk.internal.services.usertracker.UserTrackerRepositoryImpl
import com.moloco.sdk.internal.services.usertracker.UserTrackerStorage
import com.moloco.sdk.internal.services.usertracker.UserTrackerStorageImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdPlayer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdPlayerImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.MediaRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.MediaRendererImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.createAdLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.BasicMediaDownloader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaCacheLocationProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaDownloader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaSource2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.defaultMediaConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransportConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransportConfigImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.persistentHttpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Simple service locator for SDK dependencies.
 */
@SuppressLint("StaticFieldLeak")
internal object ServiceLocator {
    /**
     * Resolved through `applicationContext()` on every read rather than stored, so no `Context` is
     * kept in a static field; any module that reads it first must run after the application
     * context is available.
     */
    val context: Context
        get() = applicationContext()

    // --- INSTANCES ---
    /**
     * Simple container for service storage providing lazy initialization
     */
    object ServicesModule {
        // Each service here receives the application context and is built on its first read; the
        // private `Lazy` backs the typed public property, so callers only see the interface type.
        private val sessionServiceLazy =
            lazy { SessionServiceImpl(context) }
        val sessionService: SessionService by sessionServiceLazy

        private val eventServiceLazy =
            lazy { EventServiceImpl(context) }
        val eventService: EventService by eventServiceLazy

        private val deviceInfoLazy =
            lazy { DeviceInfoServiceImpl(context) }
        val deviceInfo: DeviceInfoService by deviceInfoLazy

        private val loggerLazy =
            lazy { LoggerServiceImpl(context) }
        val logger: LoggerService by loggerLazy

        private val storageLazy =
            lazy { StorageServiceImpl(context) }
        val storage: StorageService by storageLazy

        private val networkServiceLazy =
            lazy { NetworkServiceImpl(context) }
        val networkService: NetworkService by networkServiceLazy

        private val backgroundServiceLazy = lazy { BackgroundServiceImpl(context) }
        val backgroundService: BackgroundService by backgroundServiceLazy
    }

    /**
     * Holds user tracking and event building; several members read from PreferencesModule,
     * NetworkModule and PlatformModule, so touching them can initialize those modules too.
     */
    object TrackerModule {
        private val coreServicesLazy =
            lazy { CoreServiceImpl() }
        val coreServices: CoreService by coreServicesLazy

        /**
         * The tracker storage is persisted through the shared SdkPreferences, so it reads and
         * writes the same preferences file as the rest of the SDK.
         */
        private val userTrackerLazy =
            lazy {
                UserTrackerStorageImpl(
                    preferences = PreferencesModule.preferences,
                )
            }
        val userTracker: UserTrackerStorage by userTrackerLazy

        /**
         * `userTrackerFactory` is a getter, so the repository captures one factory made at that
         * moment and keeps it for its lifetime.
         */
        private val userTrackerRepoLazy =
            lazy {
                UserTrackerRepositoryImpl(
                    trackerFactory = userTrackerFactory,
                    cache = userTracker,
                )
            }
        val userTrackerRepo: UserTrackerRepository by userTrackerRepoLazy

        // A new factory is created on every access.
        val userTrackerFactory: UserTrackerFactory
            get() = UserTrackerFactoryImpl()

        /**
         * A getter, not a lazy, so each read builds a new UserEventBuilderServiceImpl; its
         * dependencies are still the shared lazy instances. Callers such as the initializer, each
         * event batcher and the analytics service therefore each hold their own builder.
         */
        val analyticsService: UserEventBuilderService
            get() =
                UserEventBuilderServiceImpl(
                    ServicesModule.sessionService,
                    NetworkModule.metrics,
                    ServicesModule.eventService,
                    ServicesModule.logger,
                    userTrackerRepo,
                    PlatformModule.host,
                    PlatformModule.protoSerializer,
                    coreServices,
                    "3.8.0",
                )
    }

    /**
     * Holds SDK initialization: the single SdkInitializer, the init request API, its tracking and
     * the cached init service.
     */
    object InitModule {
        // --- INITIALIZATION ---
        /**
         * Provides singleton initializer instance.
         */
        @Volatile
        private var instance: SdkInitializer? = null

        fun getOrCreateInitializer(initResponse: SdkError): SdkInitializer =
            instance ?: synchronized(this) {
                instance ?: SdkInitializerImpl(
                    initResponse,
                    TrackerModule.analyticsService,
                    PlatformModule.eventBatcher,
                ).also { instance = it }
            }

        /**
         * Gets its own `persistentHttpRequest()` instance rather than sharing one with the error
         * or crash reporters.
         */
        private val initMetricsLazy =
            lazy {
                InitTrackerImpl(
                    "https://metrics.sdk-api.example/v1/tracking/init",
                    persistentHttpRequest(),
                )
            }
        val initMetrics: InitTracker by initMetricsLazy

        // --- INIT CONFIG & SERVICES ---
        private val initConfigLazy =
            lazy {
                // Needs the shared HTTP client, event and session services and the user tracker
                // repository, so first access pulls in NetworkModule and TrackerModule. The first
                // string literal here is the same one passed to the user-event builder.
                InitApiImpl(
                    ServicesModule.eventService,
                    ServicesModule.sessionService,
                    TrackerModule.userTrackerRepo,
                    "3.8.0",
                    "https://init.sdk-api.example/v2/init",
                    3000L,
                    NetworkModule.httpClient,
                )
            }
        val initConfig: InitApi by initConfigLazy

        private val initServiceLazy =
            lazy {
                // The init cache lives in its own private preferences file, apart from
                // `moloco_sdk_preferences`. The scope runs on the IO dispatcher with a
                // SupervisorJob, so one failing child coroutine does not cancel the others.
                // Nothing here cancels the scope, so it lives as long as the process.
                InitService(
                    storage = initConfig,
                    initCache =
                        InitCacheStore.Companion.create(
                            context.getSharedPreferences(
                                "moloco_sdk_init_cache",
                                Context.MODE_PRIVATE,
                            ),
                        ),
                    scope = CoroutineScope(dispatcherProvider().io + SupervisorJob()),
                )
            }
        val initService: Initializer by initServiceLazy
    }

    /**
     * Holds the HTTP client, the persistent transport and the metrics service.
     */
    object NetworkModule {
        private val httpClientLazy =
            lazy {
                // Calls `invoke()` on the session and event services, so the first read of the
                // client also forces both of those lazies.
                createHttpClient(
                    ServicesModule.sessionService.invoke(),
                    ServicesModule.eventService.invoke(),
                )
            }
        val httpClient by httpClientLazy

        /**
         * Reads `transportConfig`, which is declared below; this works because both are lazy and
         * are resolved on first read, not in declaration order.
         */
        private val transportLazy =
            lazy {
                PersistentTransport.create(transportConfig)
            }
        val transport: PersistentTransport by transportLazy

        private val metricsLazy =
            lazy {
                MetricsServiceImpl(
                    context,
                    ServicesModule.eventService,
                )
            }
        val metrics: MetricsService by metricsLazy

        private val transportConfigLazy =
            lazy {
                PersistentTransportConfigImpl(context)
            }
        val transportConfig: PersistentTransportConfig by transportConfigLazy
    }

    object AdRenderModule {
        /**
         * Builds two downloaders that share storage, the error reporter and the HTTP client: a
         * MediaDownloader configured with `mediaConfig`, and a BasicMediaDownloader. MediaSource2
         * gets both, plus a cache location provider built on the application context.
         */
        private val mediaFactoryLazy =
            lazy {
                val mediaDownloader =
                    MediaDownloader(
                        mediaConfig,
                        ServicesModule.storage,
                        AnalyticsModule.errorHandler,
                        NetworkModule.httpClient,
                    )
                MediaSource2(
                    mediaConfig,
                    BasicMediaDownloader(
                        ServicesModule.storage,
                        AnalyticsModule.errorHandler,
                        NetworkModule.httpClient,
                    ),
                    mediaDownloader,
                    MediaCacheLocationProvider(context, "com.moloco.sdk.xenoss.sdkdevkit.android.cache"),
                )
            }
        val mediaFactory: MediaSource by mediaFactoryLazy

        /**
         * The media config is read from ConfigService once, on first access, falling back to
         * `defaultMediaConfig()`. After that the same MediaConfig is returned, so a config value
         * that arrives later is not picked up here.
         */
        private val mediaConfigLazy =
            lazy {
                ConfigModule.config.getOrDefault(
                    MediaConfig::class.java,
                    defaultMediaConfig(),
                )
            }
        val mediaConfig: MediaConfig by mediaConfigLazy
    }

    /**
     * One SdkPreferences over the private `moloco_sdk_preferences` file, shared by everything that
     * asks for `preferences`, including the user tracker storage.
     */
    object PreferencesModule {
        private val preferencesLazy =
            lazy {
                context
                    .getSharedPreferences("moloco_sdk_preferences", Context.MODE_PRIVATE)
                    .let {
                        SdkPreferencesImpl(it)
                    }
            }
        val preferences: SdkPreferences by preferencesLazy
    }

    /**
     * Mixes shared lazies (scheduler, network monitor, activity manager, host info, encoder) with
     * getters that build anew on each read. `eventBatcher` creates a new MediaRendererImpl and a
     * new user-event builder on every access, and `mediaRenderer` and `adPlayer` are likewise
     * fresh per read.
     */
    object PlatformModule {
        private val schedulerLazy =
            lazy { SchedulerImpl() }
        val scheduler: Scheduler by schedulerLazy

        private val networkMonitorLazy =
            lazy {
                NetworkMonitorImpl()
            }
        val networkMonitor: NetworkMonitor by networkMonitorLazy

        // --- PLATFORM SPECIFIC ---
        private val activityManagerLazy =
            lazy {
                // Provides ActivityManager.
                @Suppress("InlinedApi")
                context.getSystemService(
                    Context.ACTIVITY_SERVICE,
                ) as ActivityManager
            }
        /**
         * The cast in the initializer throws if `getSystemService` returns null or another type.
         * Because the lazy did not complete, the next read tries again.
         */
        val activityManager by activityManagerLazy

        // --- DATA & ENCODING ---
        val eventBatcher: EventBatcher
            get() = EventBatcherImpl(mediaRenderer, TrackerModule.analyticsService)

        private val hostLazy =
            lazy {
                HostInfoServiceImpl(context)
            }
        val host: HostInfoService by hostLazy
        private val protoLazy =
            lazy {
                Base64Encoder()
            }
        val protoSerializer: ProtoEncoder by protoLazy

        // --- RENDERER ---
        val mediaRenderer: MediaRenderer
            get() = MediaRendererImpl(context)

        /**
         * A new AdPlayerImpl on every read; no instance is shared.
         */
        val adPlayer: AdPlayer
            get() = AdPlayerImpl()
    }

    /**
     * Wires analytics, the app lifecycle listener and error reporting; the analytics service sends
     * through NetworkModule's persistent transport.
     */
    object AnalyticsModule {
        private val analyticsLazy =
            lazy {
                AnalyticsServiceImpl(
                    transport = NetworkModule.transport,
                    userEventBuilder = TrackerModule.analyticsService,
                    initStorage = TrackerModule.coreServices,
                )
            }
        val analytics: AnalyticsService by analyticsLazy

        /**
         * A single listener instance, so the lifecycle tracker below and any other reader of
         * `lifecycleListener` observe the same object, backed by the shared scheduler.
         */
        private val listenerLazy =
            lazy {
                SingleObserverBackgroundThenForegroundAnalyticsListener(
                    analytics = analytics,
                    scheduler = PlatformModule.scheduler,
                )
            }
        val lifecycleListener: SingleObserverBackgroundThenForegroundAnalyticsListener by listenerLazy

        /**
         * `ProcessLifecycleOwner.get()` is called inside the lazy, so the process lifecycle is
         * looked up only when `appState` is first read, not when the module loads.
         */
        private val appStateLazy =
            lazy {
                AppLifecycleTrackerImpl(
                    lifecycle = ProcessLifecycleOwner.get().lifecycle,
                    observer = lifecycleListener,
                )
            }
        val appState: AppLifecycleTracker by appStateLazy
        /**
         * Error reports go through a dedicated ErrorReportingApi with its own
         * `persistentHttpRequest()`, and the reporter consults the shared ConfigService.
         * AdRenderModule and AdLoadModule reuse this one instance.
         */
        private val errorLazy = lazy {
            ErrorReporterImpl(
                config = ConfigModule.config,
                reporter = ErrorReportingApi(
                    scheduler = PlatformModule.scheduler,
                    transport = persistentHttpRequest()
                )
            )
        }
        val errorHandler: ErrorReporter by errorLazy
    }

    object CrashModule {
        /**
         * The crash handler is given one filter, SdkCrashFilter, and its own ErrorReportingApi,
         * separate from the one `errorHandler` uses; both share the platform scheduler.
         */
        private val crashLazy = lazy {
            CrashReporterImpl(
                CrashReportHandler(
                    listOf(SdkCrashFilter()),
                    ErrorReportingApi(
                        PlatformModule.scheduler,
                        persistentHttpRequest()
                    )
                )
            )
        }
        val crashReporter: CrashReporter by crashLazy
    }

    /**
     * The one ConfigService shared by error reporting and the media config lookup.
     */
    object ConfigModule {
        private val configLazy =
            lazy {
                ConfigServiceImpl()
            }
        val config: ConfigService by configLazy
    }

    object AdLoadModule {
        /**
         * A getter, so each read calls `createAdLoader` again and returns a new loader; every
         * loader shares the lazy media source and error reporter.
         */
        val adLoader: AdLoader
            get() = createAdLoader(AdRenderModule.mediaFactory, AnalyticsModule.errorHandler)
    }
}
