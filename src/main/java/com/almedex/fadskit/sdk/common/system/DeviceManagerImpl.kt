/*
 * Gathers device and host-app facts for the SDK from Build, secure settings, PackageManager,
 * StatFs, resources and injected helpers. The advertising ID is held in a volatile field and
 * mirrored into FadsKitCache by writeAdvertisingIdClient. createAdvertisingIdClient fills it and
 * returns the cached copy, and it runs its callback whether the lookup succeeds or fails.
 */
package com.almedex.fadskit.sdk.common.system

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.storage.FadsKitCache
import com.almedex.fadskit.sdk.storage.SystemStorage
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.lang.reflect.Method
import java.util.UUID

private const val KEY_VERSION_NAME: String = "0.0.0"
/**
 * Default advertising ID, kept until a lookup stores a real one and returned when the lookup
 * throws.
 */
private const val KEY_ADVERTISING_ID: String = "unknown"
private const val MANUFACTURER_AMAZON = "Amazon"
const val KEY_MIN_THRESHOLD_VALUE = 100

/**
 * [DeviceManagerImpl] предоставляет информацию об устройство и текущем приложении где встроена библиотека
 */
internal class DeviceManagerImpl(
    private val context: Context,
    private val resources: Resources,
    private val fadsKitCache: FadsKitCache,
    private val systemStorage: SystemStorage,
    private val connectionManager: FadsKitConnectionManager
) : DeviceManager {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this call runs
     * before the fields below are set. It seeds the cache with the default ID, and the field
     * initializer then assigns that same default.
     */
    init {
        writeAdvertisingIdClient(KEY_ADVERTISING_ID)
    }

    @Volatile
    private var clientAppVersionName = KEY_VERSION_NAME

    @Volatile
    private var advertisingIdClient = KEY_ADVERTISING_ID

    @Synchronized
    private fun writeAdvertisingIdClient(advertisingIdClient: String) {
        // The field answers readAdvertisingIdClient and the cache supplies
        // createAdvertisingIdClient's return value, so both are written together.
        this.advertisingIdClient = advertisingIdClient
        fadsKitCache.writeAdvertisingIdClient(advertisingIdClient)
    }

    @Synchronized
    override fun createAdvertisingIdClient(callback: () -> Unit): String {
        return try {
            // Amazon devices keep the ID and the limit-tracking flag in secure settings; here the
            // ID is stored whatever the flag says.
            if (MANUFACTURER_AMAZON == Build.MANUFACTURER) {
                val adTrackingEnabled = Settings.Secure.getInt(context.contentResolver, "limit_ad_tracking") == 1
                val id = Settings.Secure.getString(context.contentResolver, "advertising_id")
                writeAdvertisingIdClient(id)
                LogManager.log(
                    LogMessages.ADVERTISING_ID_OK.text,
                    fadsKitCache.readAdvertisingIdClient(),
                    AdvertisingIdClient.getIsAdIdFakeForDebugLogging(context),
                    adTrackingEnabled
                )
            } else {
                // Play Services is reached by reflection. If the class is absent, the lookup
                // throws and the catches below return the default.
                val logManagerAdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                val adInfo = logManagerAdvertisingIdClient.getMethod(
                    "getAdvertisingIdInfo",
                    Context::class.java
                ).invoke(logManagerAdvertisingIdClient, context)
                val adInfoClass = adInfo.javaClass
                val getAdvertisingIdMethod: Method = adInfoClass.getMethod("getId")
                val isLimitAdTrackingEnabledMethod: Method = adInfoClass.getMethod("isLimitAdTrackingEnabled")
                val adTrackingEnabled = isLimitAdTrackingEnabledMethod.invoke(adInfo) as Boolean
                // With limited ad tracking on, nothing is written, so the cache keeps its earlier
                // value: the default, unless a previous call stored an ID.
                if (!adTrackingEnabled) {
                    val id = getAdvertisingIdMethod.invoke(adInfo)?.toString() ?: KEY_ADVERTISING_ID
                    writeAdvertisingIdClient(id)
                }
                LogManager.log(
                    LogMessages.ADVERTISING_ID_OK.text, fadsKitCache.readAdvertisingIdClient(),
                    AdvertisingIdClient.getIsAdIdFakeForDebugLogging(context),
                    adTrackingEnabled
                )
            }
            callback()
            fadsKitCache.readAdvertisingIdClient()
        } catch (e: Exception) {
            callback()
            LogManager.log(LogMessages.ADVERTISING_ID_ERROR.text, e.localizedMessage)
            KEY_ADVERTISING_ID
        } catch (e: NoClassDefFoundError) {
            callback()
            LogManager.log(LogMessages.ADVERTISING_ID_ERROR.text, e.localizedMessage)
            KEY_ADVERTISING_ID
        }
    }

    override fun readAdvertisingIdClient(): String = advertisingIdClient

    override fun getAppClientVersion(): String {
        return try {
            // Only the default marker triggers a PackageManager lookup; a null versionName or a
            // failed lookup yields "0.0.0".
            if (clientAppVersionName == KEY_VERSION_NAME) {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: KEY_VERSION_NAME
            } else {
                clientAppVersionName
            }
        } catch (e: Exception) {
            KEY_VERSION_NAME
        }
    }

    override fun getAvailableDataDirSpaceInMB(): Long = try {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.absolutePath)
        val blockAvailable = stat.availableBlocksLong * stat.blockSizeLong
        // Bytes become whole megabytes by integer division: 500000 free blocks of 4096 bytes are
        // 2048000000 bytes, giving 1953. -1 signals failure.
        blockAvailable / (1024 * 1024)
    } catch (e: Exception) {
        LogManager.log(LogMessages.ERROR.text, e.localizedMessage)
        (-1).toLong()
    }

    override fun getDeviceModel(): String {
        return Build.MANUFACTURER + " " + Build.MODEL
    }

    override fun getDeviceVersion(): String = Build.VERSION.RELEASE

    override fun getInternetConnectionName(): String = connectionManager.getConnectionName()

    override fun getPackageName(): String {
        val packageName = context.packageName
        LogManager.log(LogMessages.APPLICATION_PACKAGE_NAME.text, packageName)
        return packageName
    }

    override fun initUniqueID() {
        // A random UUID followed by the current thread's hash code is generated only while storage
        // holds none, so repeated calls keep the first saved value.
        if (systemStorage.getUniqueID().isEmpty()) {
            val uuid: String = try {
                UUID.randomUUID().toString() + Thread.currentThread().hashCode()
            } catch (e: Exception) {
                UUID.randomUUID().toString()
            }
            LogManager.log(LogMessages.UUID_USER_ID.text, uuid)
            systemStorage.saveUUID(uuid)
        }
    }

    override fun isTabletScreen(): Boolean {
        // 600 dp smallest width is the cut-off: 600 or more counts as a tablet, so a 411 dp screen
        // gives false.
        return resources.configuration.smallestScreenWidthDp >= 600
    }
}
