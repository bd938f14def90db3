/*
 * Lists the concrete toggles as Feature values, each with its own id from 1 to 25 and a default
 * state. FeatureProvider matches on these constants and resolves each one to a live value read
 * from FAdsParams, so a Feature implemented outside this enum gets no resolution there.
 */
package com.lanbezo.admobmediation.featureprovider

/**
 * Ids are unique and ascend in declaration order, but nothing here enforces that, so a new entry
 * must choose an unused id by hand.
 */
enum class FeatureFlag(
    override val id: Int,
    override val isDefault: Boolean = true,
) : Feature {
    SHOULD_INVOKE_REWARD_FALLBACK(
        id = 1,
        isDefault = true,
    ),

    SHOULD_DISABLE_CONSENT_INIT_SDK(
        id = 2,
        isDefault = false,
    ),

    MEDIATION_CUSTOM_AD_IMPRESSION(
        id = 3,
        isDefault = true,
    ),

    MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG(
        id = 4,
        isDefault = false,
    ),

    MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER(
        id = 5,
        isDefault = false,
    ),
    INTERSTITIAL_TEST_OPTION_FAIL_TO_PLAY(
        id = 6,
        isDefault = false,
    ),
    INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW(
        id = 7,
        isDefault = false,
    ),
    REWARDED_TEST_OPTION_FAIL_TO_PLAY(
        id = 8,
        isDefault = false,
    ),
    REWARDED_TEST_OPTION_FAIL_TO_SHOW(
        id = 9,
        isDefault = false,
    ),
    IS_IMMEDIATELY_EVENTS(
        id = 10,
        isDefault = false,
    ),
    MAPPING_NETWORKS(
        id = 11,
        isDefault = true,
    ),
    BLOCK_BANNER_TOUCH_BY_ZONE(
        id = 12,
        isDefault = false,
    ),
    IS_CLICK_RESUME_TIME_HANDLER(
        id = 13,
        isDefault = false,
    ),
    IS_INTERSTITIAL_REPORTING_THRESHOLD(
        id = 14,
        isDefault = false,
    ),
    IS_CUSTOM_TIMEOUT_INIT(
        id = 15,
        isDefault = true,
    ),
    IS_EVENT_TIMEOUT_INIT(
        id = 16,
        isDefault = true,
    ),
    /**
     * This entry is resolved from the same privacy settings as the three per-format BID_MACHINE
     * entries below. It is true whenever any of them is true and the requestId check also passes.
     */
    IS_BID_MACHINE_ENABLE(
        id = 17,
        isDefault = false,
    ),
    IS_BID_MACHINE_BANNER_ENABLE(
        id = 18,
        isDefault = false,
    ),
    IS_BID_MACHINE_INTERSTITIAL_ENABLE(
        id = 19,
        isDefault = false,
    ),
    IS_BID_MACHINE_REWARDED_ENABLE(
        id = 20,
        isDefault = false,
    ),
    IS_IMMEDIATELY_ADJUST_EVENTS(
        id = 21,
        isDefault = true,
    ),
    IS_AD_INSPECTOR_ENABLED(
        id = 22,
        isDefault = false,
    ),

    /**
     * The three BANNER_* entries are all resolved from FAdsParams.bannerAd, and FeatureProvider
     * makes at most one of them true at a time.
     */
    BANNER_SINGLE_VIEW_AUTO_REFRESH(
        id = 23,
        isDefault = false,
    ),

    BANNER_SINGLE_VIEW_TIMER_REFRESH(
        id = 24,
        isDefault = false,
    ),

    BANNER_TWO_VIEWS_TIMER_REFRESH(
        id = 25,
        isDefault = false,
    ),

}
