/*
 * Reads descriptive values about the running app and device as plain strings. The two package
 * lookups catch any failure, log it and return an empty string instead of throwing.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale

internal object AppInfoUtils {
    @JvmStatic
    fun getVersionName(context: Context): String {
        return kotlin.runCatching {
            context.run {
                // API 33 and up need the PackageInfoFlags overload, while older releases take the
                // int flags form, here 0 for no extra data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    packageManager.getPackageInfo(packageName, 0)
                }.versionName ?: ""
            }
        }.getOrElse { error ->
            Logger2.log("Get version application error: ${error.message}")
            // Returns from getVersionName itself, so a missing package or any other failure yields
            // an empty string.
            return ""
        }
    }

    @JvmStatic
    fun getPackageName(context: Context): String {
        return kotlin.runCatching {
            context.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    packageManager.getPackageInfo(packageName, 0)
                }.packageName
            }
        }.getOrElse { error ->
            Logger2.log("Get package name error: ${error.message}")
            return ""
        }
    }

    @JvmStatic
    fun getAppName(context: Context): String {
        return context.applicationInfo.run {
            // A zero labelRes means the label has no resource id, so the literal label is used
            // instead of a localized lookup.
            if (labelRes == 0) {
                nonLocalizedLabel.toString()
            } else {
                context.getString(labelRes)
            }
        }
    }

    @JvmStatic
    fun getSdkVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    @JvmStatic
    fun getLanguageCode(): String {
        val locale: Locale = Locale.getDefault()
        // Chinese gets the script appended, e.g. zh with script Hans gives zh-Hans. The legacy
        // codes Locale can report for Hebrew, Yiddish and Indonesian are mapped to their current
        // forms.
        return when (locale.language) {
            Locale.CHINESE.language -> locale.language + "-" + locale.script
            Locale("iw").language -> "he"
            Locale("ji").language -> "yi"
            Locale("in").language -> "id"
            else -> locale.language
        }
    }
}
