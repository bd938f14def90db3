/*
 * Builds the analytics stack lazily, from the database DAO up to the use case. Nothing is created
 * until a caller first reads analyticsRepository or analyticsUseCase, and each object is then
 * built once per module and reused. The constructor arguments are plain parameters captured by the
 * lazy initializers, not stored properties.
 */
package com.almedex.fadskit.sdk.injection

import android.app.Application

import com.almedex.fadskit.sdk.analytics.AnalyticsRepository
import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.analytics.AnalyticsRepositoryImpl
import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCaseImpl
import com.almedex.fadskit.sdk.analytics.db.AnalyticsDao
import com.almedex.fadskit.sdk.analytics.db.AnalyticsTimeCalculationImpl
import com.almedex.fadskit.sdk.analytics.db.DataBaseAnalyticsAgent
import com.almedex.fadskit.sdk.analytics.db.DataBaseAnalyticsAgentImpl
import com.almedex.fadskit.sdk.analytics.db.DatabaseDelegate
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.common.system.DeviceManager
import com.almedex.fadskit.sdk.network.NetworkManager
import com.almedex.fadskit.sdk.storage.FadsKitCache
import com.almedex.fadskit.sdk.storage.SystemStorage

class DataBaseModule(
    application: Application,
    taskExecutorImpl: TaskExecutor,
    fadsKitCache: FadsKitCache,
    systemStorage: SystemStorage,
    networkManager: NetworkManager,
    dateTimeManager: DateTimeManager,
    deviceManager: DeviceManager
) {

    /**
     * The DAO comes from a database opened through DatabaseDelegate with the application rather
     * than an activity, so it does not depend on any one screen.
     */
    private val dataBase: AnalyticsDao by lazy {
        DatabaseDelegate(application).provideAppDatabase().getAnalyticsDao()
    }

    /**
     * Wraps the single DAO, so the first read of this property also triggers the database creation
     * above; internal keeps it visible only within the same Kotlin module.
     */
    internal val dataBaseAnalyticsAgent: DataBaseAnalyticsAgent by lazy {
        DataBaseAnalyticsAgentImpl(dataBase)
    }

    /**
     * Receives the same DAO-backed agent instance, so all repository access goes through one
     * database.
     */
    val analyticsRepository: AnalyticsRepository by lazy {
        AnalyticsRepositoryImpl(
            fadsKitCache,
            systemStorage,
            networkManager,
            dataBaseAnalyticsAgent,
            deviceManager
        )
    }

    /**
     * The one repository instance is passed twice, directly and inside
     * AnalyticsTimeCalculationImpl, so both share it. Reading this property therefore builds the
     * repository, agent and DAO first if they do not exist yet.
     */
    val analyticsUseCase: IAnalyticsUseCase by lazy {

        IAnalyticsUseCaseImpl(
            taskExecutorImpl,
            dateTimeManager,
            AnalyticsTimeCalculationImpl(dateTimeManager, analyticsRepository),
            analyticsRepository
        )
    }
}
