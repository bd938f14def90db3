package com.lanbezo.admobmediation

/**
 * BidMachine's part of the config, as BidMachineAds.fetchParams fills it: one switch per format
 * (loaded = banner, shown = interstitial, rewardedEnabled = rewarded), the seller id (requestId)
 * and test mode (failed).
 */
class FAdsPrivacySettings {
    var loaded: Boolean = false
    var shown: Boolean = false
    var rewardedEnabled: Boolean = false
    var requestId: String = ""
    var failed: Boolean = false
}
