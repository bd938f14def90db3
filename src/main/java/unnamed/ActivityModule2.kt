/*
 * Dagger module that only holds the Activity passed to its constructor.
 */
package unnamed

import android.app.Activity
import dagger.Module

@Module
class ActivityModule(val context: Activity)
