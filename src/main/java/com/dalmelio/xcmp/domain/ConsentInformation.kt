/*
 * Defines the contract for reading and refreshing consent state. Callers ask whether a form is
 * available, what the status is, and whether ads may be requested. requestConsentInfo reports its
 * outcome through callbacks instead of a return value.
 */
package com.dalmelio.xcmp.domain

import android.app.Activity
import androidx.annotation.IntDef
import com.dalmelio.xcmp.data.ConsentRequestParameters
import com.dalmelio.xcmp.data.common.remote.dto.FormError
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

interface ConsentInformation {

    fun isConsentFormAvailable(): Boolean

    @ConsentStatus
    fun consentStatus(): Int

    fun isCanRequestAds(): Boolean

    /**
     * parameters is nullable, so implementations must accept a call without them. Failures are
     * described by a FormError.
     */
    fun requestConsentInfo(
        activity: Activity,
        parameters: ConsentRequestParameters?,
        onSuccess: () -> Unit,
        onFailure: (FormError) -> Unit,
    )

    @Suppress("unused")
    fun cmpUserId(): String

    fun reset()

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        ConsentStatus.UNKNOWN,
        ConsentStatus.NOT_REQUIRED,
        ConsentStatus.REQUIRED,
        ConsentStatus.OBTAINED,
    )
    /**
     * Because consentStatus() carries this annotation, lint expects it to return only these four
     * values. UNKNOWN is 0.
     */
    annotation class ConsentStatus {
        companion object {
            const val UNKNOWN = 0
            const val NOT_REQUIRED = 1
            const val REQUIRED = 2
            const val OBTAINED = 3
        }
    }
}
