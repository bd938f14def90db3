/*
 * Backs the shared preferences storage with the app's default preferences, opened from the
 * activity.
 */
package unnamed

import android.app.Activity
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

class SharedPreferencesStore(
    context: Activity
) : SharedPreferencesStorage() {

  override val preferences: SharedPreferences =
      PreferenceManager.getDefaultSharedPreferences(context)!!
}
