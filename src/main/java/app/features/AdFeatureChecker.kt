/*
 * Answers feature-flag queries for the ad code by turning each FeatureFlag into a Boolean taken or
 * derived from the FAdsParams passed to the constructor. The single public entry,
 * isFeatureEnabled, dispatches on the flag in one when expression. Most branches copy a Boolean
 * from params, while others test a size or delay for being positive, a string for being non-blank,
 * a list for being non-empty, or a nullable config object for presence. Nothing is cached, so each
 * call reads params afresh. Every FeatureFlag constant has its own branch, so the closing else
 * only catches other Feature implementations and returns false for them.
 */
package app.features

import android.annotation.SuppressLint
import androidx.annotation.VisibleForTesting
import com.lanbezo.applovinmax.FAdsParams

/**
 * Holds only the params reference given at construction and keeps no other state, so two checkers
 * built on the same params answer every query alike. The VisibleForTesting annotation asks lint to
 * treat use from outside the package as test-only.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
internal class AdFeatureChecker(
    private val params: FAdsParams
) : FeatureChecker {

    /**
     * Only a positive size enables a side; 0 or a negative value leaves it off.
     */
    private fun hasRightBlockSize(): Boolean {
        return params.blockBannerTouchesRightSize > 0
    }

    /**
     * Same positive-size rule as the right side: a left size of 0 or -4 gives false, and 12 gives
     * true. The four side helpers serve both the per-side flags and BLOCK_BANNER_TOUCH_SIZE.
     */
    private fun hasLeftBlockSize(): Boolean {
        return params.blockBannerTouchesLeftSize > 0
    }

    private fun hasBottomBlockSize(): Boolean {
        return params.blockBannerTouchesBottomSize > 0
    }

    private fun hasTopBlockSize(): Boolean {
        return params.blockBannerTouchesTopSize > 0
    }

    /**
     * Synchronized locks on this checker instance, so concurrent queries on one checker run one at
     * a time. The result is the live value from params, not the flag's enum default. For example,
     * SHOULD_INVOKE_REWARD_FALLBACK defaults to true in the enum but returns false here whenever
     * params holds false.
     */
    @Synchronized
    @SuppressLint("VisibleForTests")
    override fun isFeatureEnabled(feature: Feature): Boolean {
        return when (feature) {
            FeatureFlag.SHOULD_INVOKE_REWARD_FALLBACK -> {
                params.shouldInvokeRewardFallback
            }
            FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_BANNER -> {
                params.sequentialCachingBanner
            }
            FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL -> {
                params.sequentialCachingInterstitial
            }

            FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_REWARDED -> {
                params.sequentialCachingRewarded
            }

            // The user and config adaptive-banner sources are reported as two separate flags.
            // Both, one or neither can be true, and no branch here combines them.
            FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER -> {
                params.adaptiveBannerFromUser
            }

            FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG -> {
                params.adaptiveBannerFromConfig
            }

            FeatureFlag.MEDIATION_CUSTOM_AD_IMPRESSION -> {
                params.customAdImpression
            }

            FeatureFlag.MEDIATION_POST_BID_BANNER -> {
                // With no post-bid config, all three post-bid flags are false, which matches their
                // enum defaults.
                params.postBidConfig?.isPostBidBidderBannerEnabled() ?: false
            }

            FeatureFlag.MEDIATION_POST_BID_INTERSTITIAL -> {
                params.postBidConfig?.isPostBidBidderInterstitialEnabled() ?: false
            }

            FeatureFlag.MEDIATION_POST_BID_REWARDED -> {
                params.postBidConfig?.isPostBidBidderRewardedEnabled() ?: false
            }

            FeatureFlag.SEGMENTATION_BY_ADUNIT_BANNER -> {
                params.isBannerWaterfallSet
            }

            FeatureFlag.SEGMENTATION_BY_ADUNIT_INTERSTITIAL -> {
                params.isInterstitialWaterfallSet
            }

            FeatureFlag.SEGMENTATION_BY_ADUNIT_REWARDED -> {
                params.isRewardedWaterfallSet
            }

            // A delay counts as enabled only when strictly positive: 0L and any negative value
            // give false, while 1L or 3000L give true. The same rule holds for the interstitial
            // and rewarded delays below.
            FeatureFlag.DELAY_START_AFTER_INITIALIZATION_BANNER -> {
                params.delayStartAfterInitBanner > 0L
            }

            FeatureFlag.DELAY_START_AFTER_INITIALIZATION_INTERSTITIAL -> {
                params.delayStartAfterInitInterstitial > 0L
            }

            FeatureFlag.DELAY_START_AFTER_INITIALIZATION_REWARDED -> {
                params.delayStartAfterInitRewarded > 0L
            }

            FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_PLAY -> {
                params.interstitialTestFailToPlay
            }

            FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW -> {
                params.interstitialTestFailToShow
            }

            FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_PLAY -> {
                params.rewardedTestFailToPlay
            }

            FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_SHOW -> {
                params.rewardedTestFailToShow
            }

            // isNullOrBlank treats null, an empty string and a whitespace-only string alike. So an
            // ad unit of "" or "  " leaves the extra waterfall off, and any string with a visible
            // character turns it on.
            FeatureFlag.INTERSTITIAL_EXTRA_WF -> {
                !params.adUnitInterstitialExtra.isNullOrBlank()
            }

            // Read on its own, without checking INTERSTITIAL_EXTRA_WF, so this flag can be true
            // while no extra interstitial ad unit is set. Callers that need both must query both.
            FeatureFlag.INTERSTITIAL_EXTRA_WF_IS_LAUNCH_ON_START -> {
                params.interstitialExtraWfLaunchOnStart
            }

            FeatureFlag.REWARDED_EXTRA_WF -> {
                !params.adUnitRewardedExtra.isNullOrBlank()
            }

            FeatureFlag.REWARDED_EXTRA_WF_IS_LAUNCH_ON_START -> {
                params.rewardedExtraWfLaunchOnStart
            }

            // The fast waterfall uses the same non-blank rule as the extra waterfalls; its
            // sequential caching flag below is read separately.
            FeatureFlag.INTERSTITIAL_FAST_WF -> {
                !params.adUnitInterstitialFast.isNullOrBlank()
            }

            FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL_FAST -> {
                params.sequentialCachingInterstitialFast
            }

            FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL_EXTRA -> {
                params.sequentialCachingInterstitialExtra
            }

            FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_REWARDED_EXTRA -> {
                params.sequentialCachingRewardedExtra
            }

            FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START -> {
                params.checkConnectionBeforeWfStart
            }

            FeatureFlag.IS_IMMEDIATELY_EVENTS -> {
                params.immediatelyEvents
            }

            FeatureFlag.MAPPING_NETWORKS -> {
                params.mappingNetworks
            }

            // Each side flag reports only its own size; BLOCK_BANNER_TOUCH_SIZE further down
            // combines all four.
            FeatureFlag.BLOCK_BANNER_TOUCH_RIGHT_SIZE -> {
                hasRightBlockSize()
            }

            FeatureFlag.BLOCK_BANNER_TOUCH_LEFT_SIZE -> {
                hasLeftBlockSize()
            }

            FeatureFlag.BLOCK_BANNER_TOUCH_TOP_SIZE -> {
                hasTopBlockSize()
            }

            FeatureFlag.BLOCK_BANNER_TOUCH_BOTTOM_SIZE -> {
                hasBottomBlockSize()
            }

            FeatureFlag.BLOCK_BANNER_TOUCH_IS_NEED_PAINT_OVER_BORDERS -> {
                params.blockBannerTouchPaintOverBorders
            }

            // True as soon as any side is positive: right 0, left 0, top 0 and bottom 8 give true.
            // Only all four at 0 or below give false, and the || chain stops at the first positive
            // side.
            FeatureFlag.BLOCK_BANNER_TOUCH_SIZE -> {
                hasRightBlockSize() || hasLeftBlockSize() || hasTopBlockSize() || hasBottomBlockSize()
            }

            // Read independently of the sizes and of the touch zones, so it can be true while
            // every block size is 0.
            FeatureFlag.BLOCK_BANNER_TOUCH_IS_NEED_BLOCK_ALL_NETWORK -> {
                params.blockBannerTouchAllNetwork
            }

            FeatureFlag.BLOCK_BANNER_TOUCH_BY_ZONE -> {
                // A null or empty list of touch zones gives false; any element gives true.
                params.bannerTouchRects?.isNotEmpty() ?: false
            }

            FeatureFlag.BANNER_SINGLE_VIEW_AUTO_REFRESH -> {
                // For non-null manual delays, exactly one of the three banner refresh modes
                // is true. isOn false gives auto refresh, isOn with isDoubleViews gives two views,
                // and isOn alone gives a single view. A null callback gives none of them.
                params.bannerManualDelays?.let { !it.isOn } ?: false
            }

            // Example: isOn true and isDoubleViews false make this flag true, while the
            // auto-refresh and two-views flags are false.
            FeatureFlag.BANNER_SINGLE_VIEW_TIMER_REFRESH -> {
                params.bannerManualDelays?.let {
                    !it.isDoubleViews && it.isOn
                } ?: false
            }

            // isDoubleViews only matters when isOn is true; with isOn false this flag is false
            // even if isDoubleViews is true.
            FeatureFlag.BANNER_TWO_VIEWS_TIMER_REFRESH -> {
                params.bannerManualDelays?.let {
                    it.isDoubleViews && it.isOn
                } ?: false
            }

            FeatureFlag.BANNER_IS_DISABLED_AUTO_RETRIES -> {
                params.disableAutoRetries
            }

            FeatureFlag.IS_CLICK_RESUME_TIME_HANDLER -> {
                params.clickResumeTimeHandler
            }

            // A null or empty banner extra waterfall collection gives false; one or more elements
            // give true.
            FeatureFlag.BANNER_EXTRA_WF -> {
                params.bannerExtraWf?.isNotEmpty() ?: false
            }

            FeatureFlag.IS_EVENT_REVENUE_PAID_BANNER -> {
                params.eventRevenuePaidBanner
            }

            FeatureFlag.IS_EVENT_REVENUE_PAID_INTERSTITIAL -> {
                params.eventRevenuePaidInterstitial
            }

            FeatureFlag.IS_EVENT_REVENUE_PAID_REWARDED -> {
                params.eventRevenuePaidRewarded
            }

            FeatureFlag.IS_EVENT_BANNER_EXPANDED -> {
                params.eventBannerExpanded
            }

            // Unlike the other nullable checks, a null queue falls back to the enum default rather
            // than a literal false. All five manual-expiration defaults are false, so null and
            // empty queues both read false. Changing a default would change only the null case.
            FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL -> {
                params.interstitialQueue?.isNotEmpty() ?: FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL.isEnabledByDefault()
            }

            FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL_EXTRA -> {
                params.interstitialExtraQueue?.isNotEmpty() ?: FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL_EXTRA.isEnabledByDefault()
            }

            FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL_FAST -> {
                params.interstitialFastQueue?.isNotEmpty() ?: FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL_FAST.isEnabledByDefault()
            }

            FeatureFlag.IS_MANUAL_EXPIRATION_REWARDED -> {
                params.rewardedQueueList?.isNotEmpty() ?: FeatureFlag.IS_MANUAL_EXPIRATION_REWARDED.isEnabledByDefault()
            }

            FeatureFlag.IS_MANUAL_EXPIRATION_REWARDED_EXTRA -> {
                params.rewardedExtraQueue?.isNotEmpty() ?: FeatureFlag.IS_MANUAL_EXPIRATION_REWARDED_EXTRA.isEnabledByDefault()
            }

            FeatureFlag.IS_EVENT_REQUEST_STARTED -> {
                params.eventRequestStarted
            }

            FeatureFlag.IS_INTERSTITIAL_REPORTING_THRESHOLD -> {
                // Any threshold from 0 up turns it on; the unset -1.0 leaves it off.
                params.interstitialReportingThreshold >= 0.0
            }

            FeatureFlag.IS_IMMEDIATELY_ADJUST_EVENTS -> {
                params.immediatelyAdjustEvents
            }

            // Each of the three skip flags is read directly, so the fast, regular interstitial and
            // rewarded waterfalls are controlled separately.
            FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_FAST_WF -> {
                params.skipDirectSoldRevenueInterstitialFastWf
            }

            FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF -> {
                params.skipDirectSoldRevenueInterstitialWf
            }

            FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF -> {
                params.skipDirectSoldRevenueRewardedWf
            }

            FeatureFlag.IS_EVENT_EXPIRED_AD -> {
                params.eventExpiredAd
            }

            FeatureFlag.IS_INTERSTITIAL_FLOOR_OPTIMIZATION -> {
                // All three ad units must be non-blank. One blank unit or a null waterfall info
                // disables floor optimization.
                params.waterfallInfo?.run {
                    adUnitHigh.isNotBlank()
                            && adUnitMedium.isNotBlank()
                            && adUnitLow.isNotBlank()
                } ?: false
            }

            FeatureFlag.IS_EXPIRED_CHANGE_SHOW_EVENT -> {
                params.expiredChangeShowEvent
            }

            // A null click-treatment object gives false; otherwise its isOn value is returned as
            // is.
            FeatureFlag.IS_CLICK_TREATMENT_FOR_BANNER -> {
                params.clickTreatment?.isOn ?: false
            }

            // A format counts as enabled when its mode type is non-null, whatever its value. For
            // instance, bannerModeType set and the other two null make this flag and
            // IS_APP_SOLMEVEL true, and the interstitial and rewarded flags false.
            FeatureFlag.IS_APP_SOLMEVEL_BANNER -> {
                params.solmevelData?.bannerModeType != null
            }

            FeatureFlag.IS_APP_SOLMEVEL_INTERSTITIAL -> {
                params.solmevelData?.interstitialModeType != null
            }

            FeatureFlag.IS_APP_SOLMEVEL_REWARDED -> {
                params.solmevelData?.rewardedModeType != null
            }

            // True exactly when at least one of the three per-format flags above is true; a null
            // Solmevel data gives false.
            FeatureFlag.IS_APP_SOLMEVEL -> {
                params.solmevelData?.let {
                    it.bannerModeType != null
                            || it.interstitialModeType != null
                            || it.rewardedModeType != null
                } ?: false
            }

            // The four show-on-fail flags are plain Booleans copied from params, with no link
            // between them.
            FeatureFlag.IS_SHOW_INTER_REWARDED_ON_FAIL -> {
                params.showInterRewardedOnFail
            }

            FeatureFlag.IS_AUTO_SHOW_INTER_ON_FAIL -> {
                params.autoShowInterOnFail
            }

            FeatureFlag.IS_AUTO_SHOW_REWARDED_ON_FAIL -> {
                params.isAutoShowRewardedOnFail
            }

            FeatureFlag.IS_AUTO_SHOW_INTER_REWARDED_NEEDED -> {
                params.autoShowInterRewardedNeeded
            }

            // Interstitial and rewarded use two different placement lists; either list being null
            // or empty gives false for its own format only.
            FeatureFlag.FAIL_TO_SHOW_PLACEMENTS_TIMER_INTERSTITIAL -> {
                params.failToShowPlacements?.isNotEmpty() ?: false
            }

            FeatureFlag.FAIL_TO_SHOW_PLACEMENTS_TIMER_REWARDED -> {
                params.rewardedFailToShowPlacements?.isNotEmpty() ?: false
            }

            FeatureFlag.IS_BANNER_DYN_SHOW_TIME -> {
                // True only when the dynamic delays exist and its isOn is true; a null frame gives
                // false.
                params.dynamicDelays != null && params.dynamicDelays?.isOn == true
            }

            // The two ANR flags are independent Booleans; the watcher-disable flag is not gated on
            // IS_ANR_DETECTOR here.
            FeatureFlag.IS_ANR_DETECTOR -> params.anrDetector
            FeatureFlag.IS_ANR_DETECTOR_WATCHER_DISABLE -> params.anrDetectorWatcherDisable
            FeatureFlag.IS_BANNER_CASCADE_FLOOR -> {
                // All three of adUnitHigh, adUnitMedium and adUnitMain must be non-blank. A null
                // cascade floor gives false.
                params.cascadeFloor?.run {
                    adUnitHigh.isNotBlank()
                            && adUnitMedium.isNotBlank()
                            && adUnitMain.isNotBlank()
                } ?: false
            }
            // Last FeatureFlag branch; a Feature that is not a FeatureFlag reaches the following
            // else and reads false.
            FeatureFlag.IS_EVENT_ADLOAD_FAILURE_INFO -> {
                params.eventAdloadFailureInfo
            }
            else -> false
        }
    }
}
