/*
 * Lists the feature flags as Feature constants, each pairing a private integer code with a default
 * Boolean. The code field is never read in this file, and isEnabledByDefault is the only way to
 * read the default. The live value of a flag comes from a FeatureChecker such as AdFeatureChecker.
 * That checker ignores the default for most flags and consults it only for the manual-expiration
 * flags when their queue is null.
 */
package app.features

/**
 * Feature flag enumeration.
 * @param defaultValue default value of the flag.
 */
internal enum class FeatureFlag(
    private val code: Int,
    private val defaultValue: Boolean,
) : Feature {
    /**
     * Eight entries default to true: codes 1 to 4, 7, 26, 31 and 60. All the rest default to
     * false.
     */
    SHOULD_INVOKE_REWARD_FALLBACK(1, defaultValue = true),
    MEDIATION_SEQUENTIAL_CACHING_BANNER(2, defaultValue = true),
    MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL(3, defaultValue = true),
    MEDIATION_SEQUENTIAL_CACHING_REWARDED(4, defaultValue = true),
    MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER(5, defaultValue = false),
    MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG(6, defaultValue = false),
    MEDIATION_CUSTOM_AD_IMPRESSION(7, defaultValue = true),
    MEDIATION_POST_BID_BANNER(8, defaultValue = false),
    MEDIATION_POST_BID_INTERSTITIAL(9, defaultValue = false),
    MEDIATION_POST_BID_REWARDED(10, defaultValue = false),
    SEGMENTATION_BY_ADUNIT_BANNER(11, defaultValue = false),
    SEGMENTATION_BY_ADUNIT_INTERSTITIAL(12, defaultValue = false),
    SEGMENTATION_BY_ADUNIT_REWARDED(13, defaultValue = false),
    DELAY_START_AFTER_INITIALIZATION_BANNER(14, defaultValue = false),
    DELAY_START_AFTER_INITIALIZATION_INTERSTITIAL(15, defaultValue = false),
    DELAY_START_AFTER_INITIALIZATION_REWARDED(16, defaultValue = false),
    INTERSTITIAL_TEST_OPTION_FAIL_TO_PLAY(17, defaultValue = false),
    INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW(18, defaultValue = false),
    REWARDED_TEST_OPTION_FAIL_TO_PLAY(19, defaultValue = false),
    REWARDED_TEST_OPTION_FAIL_TO_SHOW(20, defaultValue = false),
    INTERSTITIAL_EXTRA_WF(21, defaultValue = false),
    INTERSTITIAL_EXTRA_WF_IS_LAUNCH_ON_START(22, defaultValue = false),
    REWARDED_EXTRA_WF(23, defaultValue = false),
    REWARDED_EXTRA_WF_IS_LAUNCH_ON_START(24, defaultValue = false),
    INTERSTITIAL_FAST_WF(25, defaultValue = false),
    MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL_FAST(26, defaultValue = true),
    MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL_EXTRA(27, defaultValue = false),
    MEDIATION_SEQUENTIAL_CACHING_REWARDED_EXTRA(28, defaultValue = false),
    CHECK_CONNECTION_BEFORE_WF_START(29, defaultValue = false),
    IS_IMMEDIATELY_EVENTS(30, defaultValue = false),
    MAPPING_NETWORKS(31, defaultValue = true),
    /**
     * Codes jump from 31 to 35, so no entry uses 32, 33 or 34; every code shown is unique and
     * rises with declaration order.
     */
    BLOCK_BANNER_TOUCH_RIGHT_SIZE(35, defaultValue = false),
    BLOCK_BANNER_TOUCH_LEFT_SIZE(36, defaultValue = false),
    BLOCK_BANNER_TOUCH_TOP_SIZE(37, defaultValue = false),
    BLOCK_BANNER_TOUCH_BOTTOM_SIZE(38, defaultValue = false),
    BLOCK_BANNER_TOUCH_IS_NEED_PAINT_OVER_BORDERS(39, defaultValue = false),
    BLOCK_BANNER_TOUCH_SIZE(40, defaultValue = false),
    BLOCK_BANNER_TOUCH_IS_NEED_BLOCK_ALL_NETWORK(41, defaultValue = false),
    BLOCK_BANNER_TOUCH_BY_ZONE(42, defaultValue = false),
    BANNER_SINGLE_VIEW_AUTO_REFRESH(43, defaultValue = false),
    BANNER_SINGLE_VIEW_TIMER_REFRESH(44, defaultValue = false),
    BANNER_TWO_VIEWS_TIMER_REFRESH(45, defaultValue = false),
    BANNER_IS_DISABLED_AUTO_RETRIES(46, defaultValue = false),
    IS_CLICK_RESUME_TIME_HANDLER(47, defaultValue = false),
    BANNER_EXTRA_WF(48, defaultValue = false),
    IS_EVENT_REVENUE_PAID_BANNER(49, defaultValue = false),
    IS_EVENT_REVENUE_PAID_INTERSTITIAL(50, defaultValue = false),
    IS_EVENT_REVENUE_PAID_REWARDED(51, defaultValue = false),
    IS_EVENT_BANNER_EXPANDED(52, defaultValue = false),
    /**
     * These five defaults are the fallback AdFeatureChecker returns when the matching queue in
     * params is null. Setting one to true would make a missing queue read as enabled, while an
     * empty queue would still read false.
     */
    IS_MANUAL_EXPIRATION_INTERSTITIAL(53, defaultValue = false),
    IS_MANUAL_EXPIRATION_INTERSTITIAL_EXTRA(54, defaultValue = false),
    IS_MANUAL_EXPIRATION_INTERSTITIAL_FAST(55, defaultValue = false),
    IS_MANUAL_EXPIRATION_REWARDED(56, defaultValue = false),
    IS_MANUAL_EXPIRATION_REWARDED_EXTRA(57, defaultValue = false),
    IS_EVENT_REQUEST_STARTED(58, defaultValue = false),
    IS_INTERSTITIAL_REPORTING_THRESHOLD(59, defaultValue = false),
    /**
     * Defaults to true while its neighbours default to false, yet AdFeatureChecker still returns
     * params.immediatelyAdjustEvents for it.
     */
    IS_IMMEDIATELY_ADJUST_EVENTS(60, defaultValue = true),
    IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_FAST_WF(61, defaultValue = false),
    IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF(62, defaultValue = false),
    IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF(63, defaultValue = false),
    IS_EVENT_EXPIRED_AD(64, defaultValue = false),
    IS_INTERSTITIAL_FLOOR_OPTIMIZATION(65, defaultValue = false),
    IS_EXPIRED_CHANGE_SHOW_EVENT(66, defaultValue = false),
    IS_CLICK_TREATMENT_FOR_BANNER(67, defaultValue = false),
    IS_APP_SOLMEVEL_BANNER(68, defaultValue = false),
    IS_APP_SOLMEVEL_INTERSTITIAL(69, defaultValue = false),
    IS_APP_SOLMEVEL_REWARDED(70, defaultValue = false),
    IS_APP_SOLMEVEL(71, defaultValue = false),
    IS_SHOW_INTER_REWARDED_ON_FAIL(72, defaultValue = false),
    IS_AUTO_SHOW_INTER_ON_FAIL(73, defaultValue = false),
    IS_AUTO_SHOW_REWARDED_ON_FAIL(74, defaultValue = false),
    IS_AUTO_SHOW_INTER_REWARDED_NEEDED(75, defaultValue = false),
    FAIL_TO_SHOW_PLACEMENTS_TIMER_INTERSTITIAL(76, defaultValue = false),
    FAIL_TO_SHOW_PLACEMENTS_TIMER_REWARDED(77, defaultValue = false),
    IS_BANNER_DYN_SHOW_TIME(78, defaultValue = false),
    IS_ANR_DETECTOR(79, defaultValue = false),
    IS_ANR_DETECTOR_WATCHER_DISABLE(80, defaultValue = false),
    IS_BANNER_CASCADE_FLOOR(81, defaultValue = false),
    IS_EVENT_ADLOAD_FAILURE_INFO(82, defaultValue = false),
    /**
     * A new entry also needs its own branch in AdFeatureChecker.isFeatureEnabled; without one it
     * reaches the else there and reads false whatever its default.
     */
    ;

    /**
     * @return default value of the flag.
     */
    fun isEnabledByDefault(): Boolean {
        // Returns the constructor default only. It does not consult params, so it can differ from
        // what a FeatureChecker reports for the same flag.
        return defaultValue
    }
}
