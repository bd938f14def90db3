/*
 * Classifies A/B test names by string prefix and decides whether an incoming test is reportable,
 * matches the active one, or may replace it. It keeps no state between calls; only the new-user
 * mediation and engagement checks also read flags from a ConsentStore.
 */
package app.ads2

import com.lanbezo.fadscontroler.isBlankOrEmpty
import com.lanbezo.fadscontroler.isNotNullOrBlank
import storage.ConsentStore

class AbTestChecker {

    fun isAbTestReportable(
        newABTestName: String
    ): Boolean {
        // Reportable only when the name starts with one of the mediation-user, post-bidding or
        // banner prefixes checked below, so "FAdsAB-PostBidding-B" passes and "FAdsAB-Other" does
        // not.
        return isKnownAbTestName(newABTestName) && newABTestName.isNotNullOrBlank()
    }

    private fun isKnownAbTestName(newABTestName: String): Boolean {
        val isMediationUserAbTest = isMediationUserAbTest(newABTestName)
        val isPostBiddingAbTest = isPostBiddingAbTest(newABTestName)
        val isBannerAbTest = isBannerAbTest(newABTestName)
        return isMediationUserAbTest || isPostBiddingAbTest || isBannerAbTest
    }

    private fun isBannerAbTest(newABTestName: String): Boolean {
        // Matching is case-sensitive, so "fadsab-ctrbanner" is not counted as a banner test.
        return newABTestName.startsWith("FAdsAB-CTRBanner", false) ||
                newABTestName.startsWith("FAdsAB-CTRBanner-", false)
    }

    fun isSameAbTest(
        activeABTestName: String,
        newABTestName: String,
        activeABTestGroupName: String,
        newABTestGroupName: String
    ): Boolean {
        return activeABTestName == newABTestName && activeABTestGroupName == newABTestGroupName
    }

    fun isEitherValidAbTest(newABTestName: String, activeABTestName: String): Boolean {
        return newABTestName.isNotNullOrBlank() || activeABTestName.isNotNullOrBlank()
    }

    fun canReplaceAbTest(
        newABTestName: String,
        newABTestGroupName: String,
        activeABTestName: String,
        activeABTestGroupName: String
    ): Boolean {
        // Replacement is allowed only when both new values equal "none" in any letter case and
        // there is no active test name or group.
        return newABTestName.equals(
            "none",
            ignoreCase = true
        ) && newABTestGroupName.equals("none", ignoreCase = true) && activeABTestName.isBlankOrEmpty(
        ) && activeABTestGroupName.isBlankOrEmpty()
    }

    fun isNewUserMediationTest(
        newABTestName: String,
        proxySharedPreferenceAPI: ConsentStore
    ): Boolean {
        // Unlike the other prefix checks, this one ignores case, and it also needs the
        // proxy_is_first_launch flag in the store to be true.
        return newABTestName.startsWith(
            "FAdsAB-MediationNewUser",
            true
        ) && proxySharedPreferenceAPI.getFlag(
            "proxy_is_first_launch"
        )
    }

    fun isMediationAbTestName(key: String): Boolean {
        // True for every key except exactly "FAdsAB-Mediation" or "FAdsAB-Mediation-" in any case,
        // so "FAdsAB-MediationNewUser" and unrelated keys both give true.
        return !key.equals(
            "FAdsAB-Mediation",
            ignoreCase = true
        ) && !key.equals("FAdsAB-Mediation-", ignoreCase = true)
    }

    fun isMediationUserAbTest(key: String): Boolean {
        return key.startsWith(
            "FAdsAB-MediationNewUser", false
        ) || key.startsWith(
            "FAdsAB-MediationNewUser-",
            false
        ) || key.startsWith(
            "FAdsAB-MediationOldUser",
            false
        ) || key.startsWith(
            "FAdsAB-MediationOldUser-",
            false
        )
    }

    fun isPostBiddingAbTest(key: String): Boolean {
        return key.startsWith(
            "FAdsAB-PostBidding", false
        ) || key.startsWith(
            "FAdsAB-PostBidding-",
            false
        )
    }

    fun isAbTestNotEngaged(proxySharedPreferenceAPI: ConsentStore): Boolean {
        // Reads the engaged flag through isFlagSet rather than getFlag and returns its negation.
        return !proxySharedPreferenceAPI.isFlagSet("fads_ab_test_is_engaged")
    }
}
