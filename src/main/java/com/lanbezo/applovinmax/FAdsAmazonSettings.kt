package com.lanbezo.applovinmax

/**
 * Amazon's bidding settings from the config: app key, slot per format, test mode, video and
 * dynamic flags.
 */
class FAdsAmazonSettings {
    @Volatile var appKey: String = ""
    @Volatile var bannerSlotUuid: String = ""
    @Volatile var interstitialSlotUuid: String = ""
    @Volatile var rewardedSlotUuid: String = ""
    @Volatile var isTestMode: Boolean = false
    @Volatile var isVideo: Boolean = false
    @Volatile var dynamic: Boolean = false
}
