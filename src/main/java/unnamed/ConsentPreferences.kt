/*
 * Gives the parent storage a SharedPreferences file opened in private mode from the Activity, so
 * only this app reads it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class ConsentPreferences(context: Activity) : SharedPreferencesStorage() {

    override val preferences: SharedPreferences =
        context.getSharedPreferences("xCMP_internal", Context.MODE_PRIVATE)
}
