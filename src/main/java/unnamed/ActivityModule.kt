/*
 * Dagger module holding an Activity; the factories in this package take it as their module.
 */
package unnamed

import android.app.Activity
import dagger.Module

@Module
internal class ActivityModule(val context: Activity)
