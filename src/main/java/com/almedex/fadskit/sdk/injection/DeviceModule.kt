/*
 * Supplies device and display helpers for one activity, each created lazily on first read and then
 * reused.
 */
package com.almedex.fadskit.sdk.injection

import android.app.Activity

import com.almedex.fadskit.sdk.common.system.DeviceManager
import com.almedex.fadskit.sdk.common.system.DeviceManagerImpl
import com.almedex.fadskit.sdk.common.system.DisplayManager
import com.almedex.fadskit.sdk.common.system.FadsKitConnectionManager
import com.almedex.fadskit.sdk.storage.FadsKitCache
import com.almedex.fadskit.sdk.storage.SystemStorage

class DeviceModule(
    activity: Activity,
    fadsKitCache: FadsKitCache,
    systemStorage: SystemStorage,
    connectionManager: FadsKitConnectionManager
) {
    val deviceManager: DeviceManager by lazy {
        // DeviceManagerImpl receives the application context plus the activity's resources, not
        // the activity itself.
        DeviceManagerImpl(activity.applicationContext, activity.resources,fadsKitCache, systemStorage, connectionManager)
    }
    val displayManager: DisplayManager by lazy {
        // DisplayManager, by contrast, is given the activity directly.
        DisplayManager(activity)
    }
}
