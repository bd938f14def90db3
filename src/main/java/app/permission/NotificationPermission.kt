/*
 * On Android 13 (API 33) and above, asks for the notification permission when it has not been
 * granted yet, and records in Prefs that the dialog was shown. On lower API levels it does
 * nothing.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.game2.Prefs
import com.garvatia.liner.DeviceIds

class NotificationPermission {
    companion object {
        fun requestNotificationPermission(activity: Activity) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    DeviceIds.logDebug("Notification PERMISSION_GRANTED")
                } else {
                    DeviceIds.logDebug("Notification request Permission")
                    Prefs.putBoolean("liner_is_permission_dialog_showed", true)
                    // The result comes back to the activity's onRequestPermissionsResult under
                    // request code 1991.
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        1991
                    )
                }
            }
        }
    }
}
