/*
 * Answers consent questions by forwarding to the cache and storage it is given, without holding
 * any state of its own.
 */
package com.almedex.applovinmax.cmp.data

import com.almedex.applovinmax.cmp.ICmpManagerRepository

private const val CONSENT_KEY = "fads_grant_consent"
private const val FIVE_SECONDS_IN_MILLIS = 5000L

internal class CmpManagerRepository(
    private val cache: CmpCacheManager,
    private val storage: ICmpStorage
) : ICmpManagerRepository {

    override fun isAnsweredReceivedSuccess() {
        cache.isAnsweredReceivedSuccess()
    }

    /**
     * True if any of the three stores holds true for the key. The check short-circuits, so V3 and
     * V4 are read only when the earlier stores return false.
     */
    override fun isConsentGrantedByUser(): Boolean =
        storage.readFromV1Storage(CONSENT_KEY) ||
                storage.readFromV3Storage(CONSENT_KEY) ||
                storage.readFromV4Storage(CONSENT_KEY)

    override fun readIsAnsweredReceivedSuccess(): Boolean =
        cache.readIsAnsweredReceivedSuccess()

    /**
     * A fixed 5000 ms wait that depends on neither the cache nor the storage.
     */
    override fun getTimeForTimerIfCmpDoNotAnswered(): Long = FIVE_SECONDS_IN_MILLIS
}
