package tcf

import android.content.Context
import com.lanbezo.fadscontroler.FadsLogger
import com.google.android.ump.UserMessagingPlatform
import tcf.TcfStatusUtils.Companion.mapConsentStatus

/**
 * Handles TCF consent reset operations triggered from the public API.
 *
 * Responsibilities:
 * - Clears stored consent state through the UMP SDK.
 */
internal class TcfConsentResetter {
    /**
     * Holds only the stateless reset helper, so no instance is needed.
     */
    companion object {
        /**
         * Resets TCF consent state using the provided context.
         *
         * @param context used to locate the ConsentInformation from UMP SDK.
         */
        @Synchronized
        fun resetConsent(context: Context) {
            // This runs under @Synchronized on the companion object, so concurrent resets run one
            // after another. Failures are only logged.
            try {
                val information = UserMessagingPlatform.getConsentInformation(context)
                information.reset()
                // The status is read after reset() so that the log shows the state after the
                // reset.
                val status = context.mapConsentStatus(information.consentStatus)

                FadsLogger.writeLog("FAdsTCFCmpSDK resetTCFConsent is ok: $status")
            } catch (e: Exception) {
                FadsLogger.writeLog("FAdsTCFCmpSDK resetTCFConsent error ${e.localizedMessage}")
            }
        }
    }
}
