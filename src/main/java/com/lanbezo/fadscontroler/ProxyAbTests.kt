/*
 * Tracks which A/B test and group the user is in, stores them in a ConsentStore, and reports
 * transitions to a FadsProxyDelegate. initABTests compares the incoming test with the stored one.
 * For a new test, it saves the test, clears two flags and reports state received. Mediation tests
 * then also get state changed, and non-reportable mediation tests also get feature engaged at
 * once. startABTest later reports feature engaged only when the state-changed flag is already set,
 * so it has an effect only after initABTests has recorded a change.
 */
package com.lanbezo.fadscontroler

import android.util.Log
import app.ads2.AbTestChecker
import storage.ConsentStore

/**
 * The checker decides every name rule used here. Passing one in replaces those rules.
 */
class ProxyAbTests(
    private val fadsSupportedABTests: AbTestChecker = AbTestChecker()
) {
    /**
     * Stores the name and group under the keys that initABTests and startABTest read back.
     */
    private   fun saveNewABTest(
        pref: ConsentStore,
        abTestName: String?,
        abGroupName: String?
    ) {
        FadsLogger.writeLog("FadsProxyABTests saveNewABTest: $abTestName groupName: $abGroupName")
        pref.putString("fads_ab_test_name", abTestName)
        pref.putString("fads_ab_test_group_name", abGroupName)
    }

    /**
     * Used for mediation tests the checker does not mark reportable. It sends state changed (if
     * not already sent), then feature engaged with mediation=false, skipping the checks that
     * invokeABTestFeatureEngaged applies.
     */
    private   fun invokeStrategyInCaseUnknownTest(
        pref: ConsentStore,
        fAdsDelegate: FadsProxyDelegate,
        abTestName: String?,
        abGroupName: String?
    ) {
        FadsLogger.writeLog("FadsProxyABTests invokeStrategyInCaseUnknownTest: $abTestName groupName: $abGroupName")

        // unknown test group: send both ABTestStateChanged and ABTestFeatureEngaged
        saveABTestStateChanged(
            pref,
            fAdsDelegate,
            abTestName,
            abGroupName,
        )

        notifyABTestFeatureEngaged(
            pref,
            fAdsDelegate,
            abTestName,
            abGroupName,
            mediation = false
        )
    }

    /**
     * Suppresses the state-changed report when the checker says this is a new-user mediation test
     * for this store; otherwise it defers to saveABTestStateChanged. previousActiveTest is only
     * logged.
     */
    private   fun trySaveABTestStateChanged(
        abTestName: String?,
        pref: ConsentStore,
        fAdsDelegate: FadsProxyDelegate,
        abTestGroup: String?,
        previousActiveTest: String?
    ) {
        when (fadsSupportedABTests.isNewUserMediationTest(abTestName.orEmpty(), pref)) {
            true -> {
                FadsLogger.writeLog("FadsProxyABTests Error, cannot save ABTestStateChanged, mediation has been already launching sometime before $abTestName / $previousActiveTest")
            }
            false -> saveABTestStateChanged(
                pref,
                fAdsDelegate,
                abTestName,
                abTestGroup,
            )
        }
    }

    /**
     * Must run after the new test is saved and before any report is sent. Otherwise a true flag
     * left from the previous test would suppress the new state-changed report.
     */
    private   fun resetABTestFlags(pref: ConsentStore) {
        with(pref) {
            // reset mediation's state before new testGroup will be launched
            putBoolean("fads_ab_test_is_state_changed", false)
            putBoolean("fads_ab_test_is_engaged", false)
        }
    }

    /**
     * Sends engaged with mediation=true only when the checker reports not engaged and state
     * changed has already been stored. Anything else only logs.
     */
    private   fun invokeABTestFeatureEngaged(
        pref: ConsentStore,
        fAdsDelegate: FadsProxyDelegate,
        abTestName: String?,
        abGroupName: String?
    ) {
        when {
            fadsSupportedABTests.isAbTestNotEngaged(pref) && pref.getBoolean(
                "fads_ab_test_is_state_changed"
            ) -> {
                notifyABTestFeatureEngaged(
                    pref,
                    fAdsDelegate,
                    abTestName,
                    abGroupName,
                    mediation = true
                )
            }
            else -> FadsLogger.writeLog("FadsProxyABTests error to invokeABTestFeatureEngaged,already had been invoke invokeABTestFeatureEngaged:$abTestName groupName: $abGroupName")
        }
    }

    private   fun notifyABTestFeatureEngaged(
        pref: ConsentStore,
        fAdsDelegate: FadsProxyDelegate,
        abTestName: String?, // AB test name
        abGroupName: String?, // group name
        mediation: Boolean
    ) {
        // The flag is written before the delegate call, so a callback that re-enters already sees
        // it set.
        pref.putBoolean("fads_ab_test_is_engaged", true)
        FadsLogger.writeLog("FadsProxyABTests ABTestFeatureEngaged: $abTestName groupName: $abGroupName $mediation")
        fAdsDelegate.FAdsProxyABTestFeatureEngaged(abTestName, abGroupName, mediation)
    }

    private fun saveABTestStateChanged(
        pref: ConsentStore,
        fAdsDelegate: FadsProxyDelegate,
        abTestName: String?, // AB test name
        abGroupName: String? // group name
    ) {
        // This makes state changed a once-per-test report: the first call sends it and sets the
        // flag, and later calls only log until resetABTestFlags clears it.
        when (!pref.getBoolean("fads_ab_test_is_state_changed")) {
            true -> {
                pref.putBoolean("fads_ab_test_is_state_changed", true)
                FadsLogger.writeLog("FadsProxyABTests ABTestStateChanged: $abTestName groupName: $abGroupName")
                fAdsDelegate.FAdsABTestStateChanged(abTestName, abGroupName)
            }
            false -> FadsLogger.writeLog("FadsProxyABTests saveABTestStateChanged false")
        }
    }

    /**
     * Entry point when a test assignment arrives. A null name or group becomes "" before any
     * comparison.
     */
    fun initABTests(
        delegate: FadsProxyDelegate,
        proxySharedPreferenceAPI: ConsentStore,
        abTestName: String?,
        abTestGroup: String?
    ) {
        val currentAbTestName = abTestName ?: ""
        val abTestGroup = abTestGroup ?: ""
        // previously stored AB test
        val previousActiveTest = proxySharedPreferenceAPI.getString("fads_ab_test_name")
        val previousTestGroup = proxySharedPreferenceAPI.getString("fads_ab_test_group_name")
        when {
            // The branches are checked in order. When canReplaceAbTest is true, nothing is stored
            // or reported; only a debug line is written.
            fadsSupportedABTests.canReplaceAbTest(
                currentAbTestName,
                abTestGroup,
                previousActiveTest,
                previousTestGroup
            ) -> Log.d("FadsProxyABTests", "error to try to invoke 'none' ABTest")
            // The comparison happens only when the checker accepts the current or the previous
            // name. An identical test and group leaves the store and the delegate untouched.
            fadsSupportedABTests.isEitherValidAbTest(
                currentAbTestName,
                previousActiveTest
            ) -> when (fadsSupportedABTests.isSameAbTest(
                previousActiveTest,
                currentAbTestName,
                previousTestGroup,
                abTestGroup
            )) {
                true -> Log.d("FadsProxyABTests", "fAdsProxySetABTests already in the test")
                false -> handleABTestState(
                    proxySharedPreferenceAPI,
                    currentAbTestName,
                    abTestGroup,
                    previousActiveTest,
                    delegate
                )
            }
            else -> Log.d(
                "FadsProxyABTests",
                "ABTestNames are noteExists: $currentAbTestName $previousActiveTest"
            )
        }
    }

    private   fun handleABTestState(
        pref: ConsentStore,
        abTestName: String?,
        abTestGroup: String?,
        previousActiveTest: String?,
        fAdsDelegate: FadsProxyDelegate
    ) {
        // The order is save, reset flags, report received, then route by name, so later checks
        // read the new test's cleared flags.
        saveNewABTest(
            pref,
            abTestName,
            abTestGroup
        )
        resetABTestFlags(pref)
        FadsLogger.writeLog("FadsProxyABTests ABTestStateReceived: $abTestName groupName: $abTestGroup")
        // State received goes out for every new test, including ones that the next check rejects
        // as forbidden.
        fAdsDelegate.FAdsProxyABTestStateReceived(abTestName, abTestGroup)
        // Names that are not mediation tests stop after the received report, with no state-changed
        // or engaged report.
        when (fadsSupportedABTests.isMediationAbTestName(abTestName.orEmpty())) {
            // found new userTestName of AB test
            true -> when (fadsSupportedABTests.isAbTestReportable(abTestName.orEmpty())) {
                true -> trySaveABTestStateChanged(
                    abTestName,
                    pref,
                    fAdsDelegate,
                    abTestGroup,
                    previousActiveTest
                )
                false -> invokeStrategyInCaseUnknownTest(
                    pref,
                    fAdsDelegate,
                    abTestName,
                    abTestGroup
                )
            }
            else -> FadsLogger.writeLog("FadsProxyABTests AB test interaction error, forbidden test.")
        }
    }

    fun startABTest(
        paramABTest: String?,
        fadsProxyDelegate: FadsProxyDelegate,
        proxySharedPreferenceAPI: ConsentStore
    ) {
        // A null parameter falls back to the stored name. The group always comes from the store,
        // so it reflects the last saved test.
        val abTestName = paramABTest ?: proxySharedPreferenceAPI.getString("fads_ab_test_name")
        val abGroupName = proxySharedPreferenceAPI.getString("fads_ab_test_group_name")

        when {
            fadsSupportedABTests.isMediationUserAbTest(abTestName) ->
                invokeABTestFeatureEngaged(proxySharedPreferenceAPI, fadsProxyDelegate, abTestName, abGroupName)
            // This check uses the raw parameter (or "" when it is null), not the stored fallback
            // name used by the branch above.
            fadsSupportedABTests.isPostBiddingAbTest(
                paramABTest ?: ""
            ) -> invokeABTestFeatureEngaged(proxySharedPreferenceAPI, fadsProxyDelegate, abTestName, abGroupName)
            else -> FadsLogger.writeLog("FadsProxyABTests error to invokeABTestFeatureEngaged,unknown test: $abTestName")
        }
    }
}
