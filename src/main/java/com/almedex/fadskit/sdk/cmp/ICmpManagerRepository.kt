/*
 * Defines what the consent use case reads from the data layer: the consent flag, the current
 * activity, the CMP wait time and the answer flag.
 */
package com.almedex.fadskit.sdk.cmp

import com.almedex.fadskit.sdk.common.system.ObjectActivity

interface ICmpManagerRepository {

    fun isConsentGrantedByUser(): Boolean

    val objectActivity: ObjectActivity

    val timeForTimerIfCmpDoNotAnswered: Long

    fun isAnsweredReceivedSuccess()

    fun readIsAnsweredReceivedSuccess(): Boolean

}
