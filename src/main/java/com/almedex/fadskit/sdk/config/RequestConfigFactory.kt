/*
 * Builds the JSON payload that describes this device and app for a config request. creteBodyConfig
 * collects values from DeviceManager, Build and the caller into one flat object.
 * createRequestConfig nests that object under "id" in a single JSONObject held by the companion.
 * Both methods are synchronized on the companion, so concurrent callers take turns writing that
 * shared object.
 */
package com.almedex.fadskit.sdk.config

import android.os.Build
import com.almedex.fadskit.sdk.common.system.DeviceManager
import org.json.JSONObject

private const val KEY_ID = "id"
private const val KEY_AD_TRACKING = "adtracking"
const val KEY_SDK_VERSION = "sdk_version"
private const val KEY_APP_VER = "app_ver"
private const val KEY_DEV_MODEL = "device_model"
private const val KEY_DEV_TYPE = "device_type"
private const val KEY_OS_NAME = "os_name"
private const val KEY_ANDROID = "android"
private const val KEY_PHONE = "phone"
private const val KEY_MANUFACTURER_AMAZON = "Amazon"
private const val KEY_OS_VERSION = "os_version"
private const val KEY_API_VERSION = "api_version"
private const val KEY_ID_FA = "idfa"
private const val KEY_ID_FV = "idfv"
const val KEY_UD_GID = "udgid"
private const val KEY_PACKAGE_NAME = "package_name"
private const val KEY_AMAZON = "amazon"
private const val KEY_TABLET = "tablet"
private const val KEY_AB_GROUP_WF_ID = "wf_id"

class RequestConfigFactory {
    companion object {
        /**
         * One instance is shared by all calls. Each createRequestConfig call replaces its "id"
         * entry and returns this same object, so a result kept from an earlier call shows the
         * newest body.
         */
        private val base = JSONObject()
        /**
         * Build.MANUFACTURER is compared without regard to case, so "amazon" or "AMAZON" gives
         * "amazon" and every other maker gives "android".
         */
        private fun getBuiltManufacture(): String {
            return if (KEY_MANUFACTURER_AMAZON.equals(
                    Build.MANUFACTURER,
                    ignoreCase = true
                )
            ) KEY_AMAZON else KEY_ANDROID
        }

        /**
         * Create post data before send request to server, default data for all apps.
         */
        @Synchronized
        fun createRequestConfig(
            uniqueID: String,
            deviceManagerImpl: DeviceManager,
            wfId: String? = null,
            appVersion: String,
            isTabletScreen: Boolean,
        ): JSONObject {
            base.put(
                KEY_ID,
                creteBodyConfig(
                    uniqueID,
                    deviceManagerImpl,
                    wfId,
                    appVersion = appVersion,
                    isTabletScreen = isTabletScreen
                )
            )
            return base
        }

        /**
         * Data body for creation POST request.
         */
        @Synchronized
        fun creteBodyConfig(
            uniqueID: String,
            deviceManagerImpl: DeviceManager,
            wfId: String? = null,
            appVersion: String,
            isTabletScreen: Boolean,
        ): JSONObject {
            val body: MutableMap<String, Any?> = mutableMapOf()
            // Ad tracking is always sent as 1 here, whatever the device reports.
            body[KEY_AD_TRACKING] = 1
            body[KEY_APP_VER] = appVersion
            body[KEY_DEV_MODEL] = deviceManagerImpl.getDeviceModel()
            body[KEY_DEV_TYPE] = if (isTabletScreen) KEY_TABLET else KEY_PHONE
            body[KEY_OS_NAME] = getBuiltManufacture()
            body[KEY_OS_VERSION] = deviceManagerImpl.getDeviceVersion()
            body[KEY_API_VERSION] = "1.0.0"
            body[KEY_ID_FA] = deviceManagerImpl.readAdvertisingIdClient()
            // The same uniqueID fills both idfv and udgid.
            body[KEY_ID_FV] = uniqueID
            body[KEY_UD_GID] = uniqueID
            body[KEY_PACKAGE_NAME] = deviceManagerImpl.getPackageName()
            // The SDK and API version strings are fixed literals in this method, not read from the
            // build.
            body[KEY_SDK_VERSION] = "1.8.9"
            // wf_id is left out entirely when wfId is null, empty or only whitespace; for example,
            // "  " adds no key.
            if (!wfId.isNullOrBlank()) body[KEY_AB_GROUP_WF_ID] = wfId
            return JSONObject(body.toMap())
        }
    }
}
