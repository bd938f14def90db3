package tcf.consent

import android.content.Context
import com.lanbezo.fadscontroler.FadsLogger
import com.dalmelio.xcmp.data.common.remote.dto.FormError
import com.dalmelio.xcmp.domain.ConsentInformation
import tcf.TcfStatusUtils.Companion.readPurposeConsentStatus

class ConsentStatusReader {

    companion object {

        /**
         * Returned only when reading the stored consent type throws.
         */
        private fun fallbackStatus(): Int {
            return 3
        }

        // Reads the consent type stored by xCMP and maps it to a TCF status.
        private fun extractConsentStatusFromDisk(activity: Context?): Int {
            return try {
                val onDisk = activity
                    ?.getSharedPreferences("xCMP_internal", Context.MODE_PRIVATE)
                    ?.getString("x_consent_type", "")

                // A null context, a missing key or any other stored value falls through to the
                // stored IABTCF purpose consents (readPurposeConsentStatus).
                val resultStatus: Int = when (onDisk) {
                    "obtained-choices" -> 5
                    "obtained-all" -> 6
                    "reject-all" -> 7
                    else -> {
                        FadsLogger.writeLog("FAdsTCFxCMPsdk protection,error in extractConsentStatusFromDisk!")
                        activity.readPurposeConsentStatus()
                    }
                }
                FadsLogger.writeLog("FAdsTCFxCMPsdk extractConsentStatusFromDisk: onDisk: $onDisk, resultStatus: $resultStatus")
                resultStatus
            } catch (e: Exception) {
                FadsLogger.writeLog("FAdsTCFxCMPsdk error in extractConsentStatusFromDisk: ${e.localizedMessage}")
                fallbackStatus()
            }
        }

        // Status 3 means consent was obtained; the stored consent type then decides the result.
        fun toConsentStatus(activity: Context?, consentStatus: Int): Int {
            // 0, 1 and 2 pass through unchanged; anything else, for example -1 or 4, becomes -1.
            return when (consentStatus) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> extractConsentStatusFromDisk(activity)
                else -> -1
            }
        }
        
        fun isNoError(error: FormError?): Boolean {
            return when (error) {
                null -> true
                else -> false
            }
        }

        fun isConsentRequired(info: ConsentInformation?): Boolean {
            // A null info counts as not required.
            return info?.consentStatus() == 2
        }
    }
}
