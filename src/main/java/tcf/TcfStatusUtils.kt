package tcf

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.preference.PreferenceManager
import com.lanbezo.fadscontroler.FadsLogger
import com.lanbezo.fadscontroler.isNotNullOrBlank
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/**
 * Holds stateless helpers; all members live in the companion object.
 */
internal class TcfStatusUtils {
    companion object {

        /**
         * Returns true only if a ConsentInformation is present and the consent status equals REQUIRED.
         * Keeps all null-safety logic contained in this helper (so callers can simply pass the variable).
         */
        fun isConsentRequired(info: ConsentInformation?): Boolean {
            // A null info, or any status other than REQUIRED, gives false.
            return info?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
        }

        /**
         * Parses the raw IABTCF_PurposeConsents string into a consent status.
         *
         * - Empty or missing string -> 3.
         * - At least 11 characters and all of the first 11 equal to '1' -> 6.
         * - Otherwise -> 5.
         */
        @VisibleForTesting
        fun parseConsentStatus(raw: String?): Int {
            // Null and "" both give 3, the same value as unknownStatus().
            if (raw.isNullOrEmpty()) {
                return 3
            }

            // first group: the first 11 characters
            val firstGroup = raw.take(11)

            // take(11) returns the whole string when it is shorter. For example, "101" makes this
            // true.
            val otherRejected = firstGroup.any { it != '1' }

            // The guard is needed because substring(11) would throw on a string shorter than 11.
            val secondGroup = if (raw.length >= 11) raw.substring(11) else ""

            // true if any character after the first 11 is not '1'
            val informationExists = secondGroup.any { it != '1' }

            // at least 11 characters and all of the first 11 are '1'
            val isCorrectButUnknown = (raw.length >= 11) && otherRejected.not()

            // For example, "11111111111" gives 6, and so does "111111111110", because characters
            // after the 11th are not checked once this branch matches. "1111111111" (10 chars)
            // gives 5, and "10111111111" gives 5.
            return when {
                isCorrectButUnknown -> 6
                hasGaps(
                    raw.length >= 11,
                    otherRejected,
                    informationExists
                ) -> 5
                else -> unknownStatus()
            }
        }

        /**
         * A null context gives false. A missing key reads as "", which also gives false.
         */
        fun Context?.hasTCString(): Boolean {
            if (this == null) {
                return false
            }
            val tcString = PreferenceManager.getDefaultSharedPreferences(this.applicationContext).getString("IABTCF_TCString", "")
            return tcString.isNotNullOrBlank()
        }

        /**
         * Maps a UMP consent status to the SDK status; OBTAINED is resolved from the stored purpose consents.
         */
        fun Context?.mapConsentStatus(
            status: Int
        ): Int {
            // UNKNOWN maps to 0, NOT_REQUIRED to 1, and REQUIRED to 2. OBTAINED maps to 3, 5 or 6
            // from stored purpose consents. Any other value maps to -1.
            return when (status) {
                ConsentInformation.ConsentStatus.UNKNOWN -> 0
                ConsentInformation.ConsentStatus.NOT_REQUIRED -> 1
                ConsentInformation.ConsentStatus.REQUIRED -> 2
                ConsentInformation.ConsentStatus.OBTAINED -> this.readPurposeConsentStatus()
                else -> -1
            }
        }

        /**
         * Reads `IABTCF_PurposeConsents` from the default shared preferences and parses it.
         */
        fun Context?.readPurposeConsentStatus(): Int {
            return try {
                if (this != null) {
                    // Under the IAB TCF in-app storage rules, CMP results are stored in the app's
                    // default SharedPreferences, read here through applicationContext.
                    val onDisk = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
                        .getString("IABTCF_PurposeConsents", "")
                    val resultStatus = TcfStatusUtils.parseConsentStatus(onDisk)

                    FadsLogger.writeLog("FAdsTCFCmpSDK IABTCF_PurposeConsents: onDisk: $onDisk, resultStatus: $resultStatus")
                    resultStatus
                } else {
                    // A null context gives 3, the same value as an empty string.
                    TcfStatusUtils.unknownStatus()
                }
            } catch (e: Exception) {
                // Any read failure is logged and gives 3.
                FadsLogger.writeLog("FAdsTCFCmpSDK error in extractIABTCFPurposeConsentStatusFromDisk ${e.localizedMessage}")
                unknownStatus()
            }
        }

        /**
         * Combines the parsed purpose groups into a single flag.
         */
        private fun hasGaps(
            hasEnoughData: Boolean,
            otherRejected: Boolean,
            informationExists: Boolean
        ): Boolean =
            !hasEnoughData || otherRejected || informationExists

        private fun unknownStatus(): Int = 3

        fun FormError?.isNoError(): Boolean {
            return this == null
        }
    }
}
