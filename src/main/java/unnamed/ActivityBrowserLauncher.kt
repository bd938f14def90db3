/*
 * Opens a URL given to the consent callback in another app with an ACTION_VIEW intent, started
 * through a companion extension that logs the call and skips a null intent. A null URL does
 * nothing. Any exception, such as ActivityNotFoundException when no app can handle the URI, is
 * caught and logged instead of being thrown to the caller.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.safedk.android.utils.Logger

internal class ActivityBrowserLauncher(private val activity: Activity) : ConsentCallback {

    override fun accept(url: String?) {
        runCatching {
            url?.let {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                activity.startActivitySafely(intent)
            }
        }.onFailure { error ->
            Logger2.log("Open browser error: ${error.message}", null)
        }
    }

    companion object {
        // Logs the call for SafeDK and ignores a null intent
        @JvmStatic
        fun Activity.startActivitySafely(intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            startActivity(intent)
        }
    }
}
