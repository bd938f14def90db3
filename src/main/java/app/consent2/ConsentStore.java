/*
 * Writes the IAB subject-to-GDPR value into shared preferences as "1" or "0", after logging and
 * removing any non-empty stored IAB consent string.
 */
package app.consent2;

import app.game2.GfxUtil;
import app.game2.Prefs;

final class ConsentStore {

    public static void storeConsentValues(int isSubjectToGdpr) {
        try {
            String oldStoredValue = Prefs.getSharedString("IABConsent_SubjectToGDPR");
            String storedConsentString = Prefs.getSharedString("IABConsent_ConsentString");

            // The consent string is removed only when one is stored, after being logged.
            if (!storedConsentString.isEmpty()) {
                final String IAB_CONSENT_CONSENT_STRING = storedConsentString;
                GfxUtil.logMessage("CMP:  IAB_CONSENT_CONSENT_STRING: " + IAB_CONSENT_CONSENT_STRING);
                Prefs.removeKey("IABConsent_ConsentString");
            }

            GfxUtil.logMessage("CMP: old value IAB_CONSENT_SUBJECT_TO_GDPR: " + oldStoredValue);
            GfxUtil.logMessage("CMP: stored value IAB_CONSENT_SUBJECT_TO_GDPR: " + isSubjectToGdpr);

            // For example, storeConsentValues(1) stores the string "1".
            Prefs.putSharedString("IABConsent_SubjectToGDPR", String.valueOf(isSubjectToGdpr));

        } catch (Exception e) {
            GfxUtil.logMessage("CMP: Error storeConsentValues: " + e.getLocalizedMessage());
        }
    }
}
