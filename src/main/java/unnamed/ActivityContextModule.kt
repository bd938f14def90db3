/*
 * Dagger module that keeps the Activity it is built with and declares no bindings.
 */
package unnamed

import android.app.Activity
import dagger.Module

@Module
class ActivityContextModule(
    private val context: Activity
)
