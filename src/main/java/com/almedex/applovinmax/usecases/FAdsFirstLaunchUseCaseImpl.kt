/*
 * Records the install time once: on a background thread it reads the stored install timestamp and
 * saves the current time only when the stored value is negative.
 */
package com.almedex.applovinmax.usecases

import android.annotation.SuppressLint
import com.almedex.applovinmax.FadsSystemStorage
import com.almedex.applovinmax.FadsTaskExecutor
import com.almedex.applovinmax.trySafety

internal const val KEY_SAVE_INSTALLED_APP_TS = "install_app_ts"

class FAdsFirstLaunchUseCaseImpl(
    private val fadsTaskExecutor: FadsTaskExecutor
) : FAdsFirstLaunchUseCase {
    @SuppressLint("SystemCurrentTimeMillis")
    override operator fun invoke(fadsSystemStorage: FadsSystemStorage) {
        fadsTaskExecutor.runOnBackgroundThread {
            trySafety {
                val savedDate = fadsSystemStorage.getLong(KEY_SAVE_INSTALLED_APP_TS)
                // A negative value means nothing was saved yet, so later launches never move the
                // install time forward.
                if (savedDate < 0) {
                    fadsSystemStorage.saveLong(KEY_SAVE_INSTALLED_APP_TS, System.currentTimeMillis())
                }
            }
        }
    }
}
