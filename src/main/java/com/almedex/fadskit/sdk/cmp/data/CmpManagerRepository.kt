package com.almedex.fadskit.sdk.cmp.data

import com.almedex.fadskit.sdk.cmp.ICmpManagerRepository
import com.almedex.fadskit.sdk.cmp.injection.CmpServiceLocator
import com.almedex.fadskit.sdk.common.system.ObjectActivity

/**
 * Activity and timeout are computed on every read; the activity comes from the global locator and
 * may be null.
 */
class CmpManagerRepository(
    private val cache: CmpCacheManager,
    private val storage: ICmpStorage
) : ICmpManagerRepository {

    /**
     * Method for checking, if user give consent to load ads
     * @return TRUE if user give consent. Otherwise - FALSE
     * */
    override fun isConsentGrantedByUser(): Boolean {
        // Reads the separate "fads_storage" file, not default preferences; a missing key counts as
        // no consent.
        return storage.readFromV1Storage("fads_grant_consent")
    }

    /**
     * Current activity.
     * */
    override val objectActivity: ObjectActivity
        get() = ObjectActivity(CmpServiceLocator.getServiceLocator()?.activity)

    /**
     * Time for waiting CMP answer. 5000ms
     * */
    override val timeForTimerIfCmpDoNotAnswered: Long
        get() = 5000L

    /**
     * We set it AtomicBoolean TRUE is we receive successful answer from CMP
     * */
    override fun isAnsweredReceivedSuccess() = cache.isAnsweredReceivedSuccess()

    /**
     * Read is we received successful response from CMP
     * @return TRUE if CMP gave a positive response
     * */
    override fun readIsAnsweredReceivedSuccess(): Boolean = cache.readIsAnsweredReceivedSuccess()
}
