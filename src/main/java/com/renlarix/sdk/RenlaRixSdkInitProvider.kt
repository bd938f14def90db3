/*
 * Runs SDK startup from a content provider's onCreate, which Android calls when the app process
 * starts. It sets up lifecycle tracking, telemetry and settings, registers the built-in services,
 * and then applies flags from the app manifest's meta-data: a location opt-out, per-vendor privacy
 * switches and an auto-init opt-out. Every service is required at the end unless auto-init is
 * turned off. Any throwable is logged and swallowed, so a startup failure never stops the app from
 * launching. The data-access overrides are inert, so the provider serves no content.
 */
package com.renlarix.sdk

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.identity.ExtendedUserIdService
import com.renlarix.sdk.omid.OmidService
import com.renlarix.sdk.privacy.PrivacyCenter
import com.renlarix.sdk.privacy.setVendorsEnabled
import com.renlarix.sdk.service.RenlaRixService
import com.renlarix.sdk.service.RenlaRixServices
import com.renlarix.sdk.service.impl.AdvertisingIdService
import com.renlarix.sdk.service.impl.ExceptionHandlerSampleRateUpdateService
import com.renlarix.sdk.service.impl.UserAgentService
import com.renlarix.sdk.telemetry.Telemetry

class RenlaRixSdkInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Fixed to LogAndIgnore, so the catch block below always logs the failure before startup
        // carries on.
        val exceptionHandlingStrategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            val application = context!!.applicationContext as Application
            AppLifecycleHelper.init(application)
            Telemetry.initialize(application, "1.7.1")
            RenlaRixSettings.initSettings()
            // Services are registered before the meta-data checks, because requireAllServices
            // further down acts only on what is registered here.
            RenlaRixServices.registerServices(
                listOf<RenlaRixService>(
                    ExtendedUserIdService,
                    AdvertisingIdService,
                    UserAgentService,
                    OmidService,
                    SensorService,
                    ExceptionHandlerSampleRateUpdateService
                )
            )

            val applicationInfo = application.packageManager.getApplicationInfo(
                application.packageName,
                PackageManager.GET_META_DATA
            )
            val metaData = applicationInfo?.metaData
            // A missing key, or missing meta-data, yields false or null, and neither equals true,
            // so location stays allowed unless the flag is explicitly true.
            if (metaData?.getBoolean("com.renlarix.sdk.disable_user_location") == true) {
                RenlaRixTargetingData.setAllowLocation(false)
            }
            metaData?.let {
                PrivacyCenter.setVendorsEnabled(metaData)
            }
            // With no meta-data, or no such key, this defaults to false, so auto-init runs by
            // default.
            val shouldDisableAutoInit =
                metaData?.getBoolean("com.renlarix.sdk.disable_auto_init") ?: false
            if (!shouldDisableAutoInit) {
                RenlaRixServices.requireAllServices()
            }
        } catch (e: Throwable) {
            when (exceptionHandlingStrategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
        // True is returned even when startup failed, which keeps the provider loaded.
        return true
    }

    /**
     * These overrides return null or 0 for every request, so the provider exposes no data.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(
        uri: Uri,
        values: ContentValues?
    ): Uri? = null

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0

}
