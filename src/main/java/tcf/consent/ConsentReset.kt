/*
 * Clears stored xCMP consent for an activity and logs the resulting TCF status; any exception is
 * logged, never rethrown.
 */
package tcf.consent

import android.app.Activity
import com.lanbezo.fadscontroler.FadsLogger
import com.dalmelio.xcmp.XCmpSDK

class ConsentReset {

    companion object {
        /**
         * Serializes concurrent resets on the companion object's lock.
         */
        @Synchronized
        fun resetConsent(context: Activity) {
            try {
                val xCmpSDK = XCmpSDK.consentInfo(context)
                xCmpSDK.reset()
                val tcfStatus = ConsentStatusReader.toConsentStatus(context, xCmpSDK.consentStatus())
                FadsLogger.writeLog("FAdsTCFxCMPsdk resetTCFConsent is ok: $tcfStatus")
            } catch (error: Exception) {
                FadsLogger.writeLog("FAdsTCFxCMPsdk resetTCFConsent error ${error.localizedMessage}")
            }
        }
    }
}
