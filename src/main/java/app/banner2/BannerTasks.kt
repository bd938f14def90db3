/*
 * Builds and holds the set of banner loading tasks for one ad configuration. buildTasks adds one
 * task for each enabled extra waterfall unit, picking the task type by whether the unit uses two
 * views, and then puts the main banner tasks chosen by feature flags at the head of the list. The
 * list and the unit list live in companion-level state shared by every caller, so getTasks and
 * getAdUnits only return what the latest buildTasks stored, until clearTasks empties it.
 */
package app.banner2

import android.app.Activity
import app.ads.BannerExpandedUseCase
import app.ads.BannerTiming
import app.ads.applovin.AdLoadFailureReporter
import app.ads.bidmachine.BannerCtrController
import app.banner.BannerExtraWfModel
import app.features.FeatureChecker
import app.features.FeatureFlag
import app.nativead.mediation.MaxAdapter
import ads.core.SolmevelAdManager
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker
import com.lanbezo.applovinmax.RevenueResolverUseCase
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.TaskScheduler
import fads.reporting.RevenueReporter
import java.util.concurrent.CopyOnWriteArrayList

class BannerTasks {
    companion object BannerTaskFactory {
        /**
         * Shared task list, which starts empty; as a CopyOnWriteArrayList, a reader iterating it
         * works on a snapshot while buildTasks or clearTasks change it.
         */
        private var tasks = CopyOnWriteArrayList<MaxAdapter>()
        /**
         * Extra waterfall units from the latest build; null before any build, after clearTasks, or
         * when the params had none.
         */
        private var adUnits: CopyOnWriteArrayList<BannerExtraWfModel>? = null

        /**
         * Main tasks get the main precache timing, while per-unit tasks get the extra timing along
         * with their own unit model.
         */
        fun buildTasks(
            activity: Activity,
            fAdsParams: FAdsParams,
            appTracker: RevenueReporter?,
            taskExecutor: TaskScheduler,
            fAdsRevenueResolverUseCase: RevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase: ImpressionReporter,
            featureFlagProvider: FeatureChecker,
            fAdsBannerMainPrecacheTimeUseCase: BannerTiming,
            fAdsBannerExtraPrecacheTimeUseCase: BannerTiming,
            fAdsBackgroundTimeTrackingUseCase: TimeTracker,
            fAdsBannerExpandedUseCase: BannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase: AdInfoHelper,
            fAdsBannerCTRProtectionUseCase: BannerCtrController,
            fAdsAppSolmevelWrapper: SolmevelAdManager,
            fAdsAdLoadFailureInfo: AdLoadFailureReporter,
        ): List<MaxAdapter> {
            // A new list replaces the old one, so a list returned by an earlier call keeps its old
            // tasks and is not changed by this build.
            tasks = CopyOnWriteArrayList<MaxAdapter>()
            adUnits = fAdsParams.bannerExtraWf
            // When bannerExtraWf is null, no per-unit tasks are made and only flag-driven main
            // tasks can end up in the list.
            fAdsParams.bannerExtraWf?.forEach { adUnitModel ->
                // Enabled units with two views get the extra precache task
                if (isEligibleForFirstKind(adUnitModel)) {
                    tasks.add(
                        PrecacheBannerExtra(
                            activity,
                            fAdsParams,
                            appTracker,
                            taskExecutor,
                            fAdsRevenueResolverUseCase,
                            fAdsCustomAdImpressionUseCase,
                            featureFlagProvider,
                            fAdsBannerExtraPrecacheTimeUseCase,
                            fAdsBackgroundTimeTrackingUseCase,
                            adUnitModel,
                            fAdsBannerExpandedUseCase,
                            fAdsPrepareParamsForEventUseCase,
                            fAdsBannerCTRProtectionUseCase,
                            fAdsAdLoadFailureInfo
                        )
                    )
                }

                // Enabled single-view units get the precache controller
                if (isEligibleForSecondKind(adUnitModel)) {
                    tasks.add(
                        BannerPrecacheController(
                            activity,
                            fAdsParams,
                            appTracker,
                            taskExecutor,
                            fAdsRevenueResolverUseCase,
                            fAdsCustomAdImpressionUseCase,
                            featureFlagProvider,
                            fAdsBannerExtraPrecacheTimeUseCase,
                            fAdsBackgroundTimeTrackingUseCase,
                            adUnitModel,
                            fAdsBannerExpandedUseCase,
                            fAdsPrepareParamsForEventUseCase,
                            fAdsBannerCTRProtectionUseCase,
                            fAdsAdLoadFailureInfo
                        )
                    )
                }
            }

            // Main banner tasks go to the front of the list
            if (featureFlagProvider.isFeatureEnabled(FeatureFlag.BANNER_TWO_VIEWS_TIMER_REFRESH)) {
                // Inserting at index 0 puts this task ahead of every per-unit task.
                tasks.add(
                    0,
                    PrecacheBanner(
                        activity,
                        fAdsParams,
                        appTracker,
                        taskExecutor,
                        fAdsRevenueResolverUseCase,
                        fAdsCustomAdImpressionUseCase,
                        featureFlagProvider,
                        fAdsBannerMainPrecacheTimeUseCase,
                        fAdsBackgroundTimeTrackingUseCase,
                        fAdsBannerExpandedUseCase,
                        fAdsPrepareParamsForEventUseCase,
                        fAdsBannerCTRProtectionUseCase,
                        fAdsAppSolmevelWrapper,
                        fAdsAdLoadFailureInfo
                    )
                )
            }

            // This check runs after the PrecacheBanner insert, so with both flags on this
            // controller lands first. For example, with both flags on and one two-view and one
            // single-view enabled unit, the order is SingleBannerController, PrecacheBanner,
            // PrecacheBannerExtra, BannerPrecacheController.
            if (featureFlagProvider.isFeatureEnabled(FeatureFlag.BANNER_SINGLE_VIEW_TIMER_REFRESH)) {
                tasks.add(
                    0,
                    SingleBannerController(
                        activity,
                        fAdsParams,
                        appTracker,
                        taskExecutor,
                        fAdsRevenueResolverUseCase,
                        fAdsCustomAdImpressionUseCase,
                        featureFlagProvider,
                        fAdsBannerMainPrecacheTimeUseCase,
                        fAdsBackgroundTimeTrackingUseCase,
                        fAdsBannerExpandedUseCase,
                        fAdsPrepareParamsForEventUseCase,
                        fAdsBannerCTRProtectionUseCase,
                        fAdsAppSolmevelWrapper,
                        fAdsAdLoadFailureInfo
                    )
                )
            }

            // The returned list is the same object that getTasks returns and clearTasks empties.
            return tasks
        }

        /**
         * This check and the next one differ only in isDoubleViews, so each enabled unit gets
         * exactly one task. A unit with isOn false gets none.
         */
        private fun isEligibleForFirstKind(model: BannerExtraWfModel): Boolean {
            return model.isDoubleViews && model.isOn
        }

        private fun isEligibleForSecondKind(model: BannerExtraWfModel): Boolean {
            return !model.isDoubleViews && model.isOn
        }

        /**
         * Returns the stored unit list, which may include disabled units that got no task.
         */
        fun getAdUnits(): CopyOnWriteArrayList<BannerExtraWfModel>? {
            return adUnits
        }

        fun getTasks(): List<MaxAdapter> {
            return tasks
        }

        /**
         * Empties the shared list in place, so anyone still holding the list from buildTasks or
         * getTasks also sees it become empty.
         */
        fun clearTasks() {
            tasks.clear()
            adUnits = null
        }
    }
}
