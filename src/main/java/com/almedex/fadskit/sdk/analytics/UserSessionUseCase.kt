/*
 * Records a time with saveTime and later compares it with the current time. If at least ten
 * seconds have passed, it sends an "ad_session" event carrying the unique id through the service
 * locator's delegate.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import java.util.concurrent.atomic.AtomicLong

private const val MINIMUM_TIME_INCREMENT_USER_SESSION_AD = 10

class UserSessionUseCase(
    private val dateTimeManager: DateTimeManager,
    private val repository: FadsKitRepository
) {
    /**
     * 0 means saveTime has not run yet, which suppresses the check. The value is not reset after
     * sending, so each later check measures from the last saveTime.
     */
    private val onPauseTime: AtomicLong = AtomicLong(0)

    // Sends the ad session event when at least the minimum number of seconds passed since the last saved pause.
    fun checkIsNeedSendEventAdSession() {
        val currentTime = dateTimeManager.getTimeInMillis()
        // The comparison is in seconds against MINIMUM_TIME_INCREMENT_USER_SESSION_AD, and it is
        // inclusive.
        if (onPauseTime.get() != 0L &&
            dateTimeManager.millisecondsToSeconds(currentTime - onPauseTime.get()) >= MINIMUM_TIME_INCREMENT_USER_SESSION_AD
        ) {
            sendEvent()
        }
    }

    fun saveTime() {
        onPauseTime.set(dateTimeManager.getTimeInMillis())
    }

    fun sendEvent() {
        HashMap<String, String>().apply {
            put("udgid", repository.getUniqueID().orEmpty())
            // When the service locator or delegate is null, the map is built but nothing is sent.
            FadsKitServiceLocator.serviceLocator?.fAdsKitSetDelegate()
                ?.FAdsEvent("ad_session", this, 2)
        }
    }
}
