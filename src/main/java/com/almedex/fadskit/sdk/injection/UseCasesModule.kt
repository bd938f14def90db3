/*
 * Wires the SDK's ad waterfall and bidding use cases for one activity from the executor,
 * analytics, date-time manager and repository passed to the constructor. Every object is created
 * lazily on the first read of its property, so building the module creates none of them until a
 * waterfall or the session use case is asked for. The interstitial, banner and rewarded waterfalls
 * each get their own bidding use case, base waterfall with fresh state and timers, and max-price
 * finder. All three share the line-item params factory, and the bidding use cases share a single
 * bidding repository and its cache.
 */
package com.almedex.fadskit.sdk.injection

import android.app.Activity
import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.analytics.UserSessionUseCase
import com.almedex.fadskit.sdk.bidding.AmazonBiddingUseCase
import com.almedex.fadskit.sdk.bidding.BiddingKitCache
import com.almedex.fadskit.sdk.bidding.FacebookBiddingUseCase
import com.almedex.fadskit.sdk.bidding.FadsKitBiddingRepository
import com.almedex.fadskit.sdk.bidding.FadsKitBiddingRepositoryIml
import com.almedex.fadskit.sdk.bidding.IBiddingUseCase
import com.almedex.fadskit.sdk.bidding.ImplBaseBiddingUseCase
import com.almedex.fadskit.sdk.bidding.ImplBiddingBannerUseCase
import com.almedex.fadskit.sdk.bidding.ImplBiddingInterstitialUseCase
import com.almedex.fadskit.sdk.bidding.ImplBiddingRewardedUseCase
import com.almedex.fadskit.sdk.bidding.PrebidBiddingUseCase
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.injection.FadsCommonFactory
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import com.almedex.fadskit.sdk.waterflows.BannerWaterFlowUseCase
import com.almedex.fadskit.sdk.waterflows.BannerWaterFlowUseCaseImpl
import com.almedex.fadskit.sdk.waterflows.BaseWaterFlowUseCase
import com.almedex.fadskit.sdk.waterflows.InterstitialWaterFlow
import com.almedex.fadskit.sdk.waterflows.InterstitialWaterFlowImpl
import com.almedex.fadskit.sdk.waterflows.LocalParamsFactoryForLineItem
import com.almedex.fadskit.sdk.waterflows.RewardedWaterFlow
import com.almedex.fadskit.sdk.waterflows.RewardedWaterFlowImpl
import com.almedex.fadskit.sdk.waterflows.TimersManagerWaterFlowUseCase
import com.almedex.fadskit.sdk.waterflows.WaterFlowManagerStateImpl
import com.almedex.fadskit.sdk.waterflows.maxnetworks.FindModelWithMaxPriceBannerUseCaseImpl
import com.almedex.fadskit.sdk.waterflows.maxnetworks.FindModelWithMaxPriceInterUseCaseImpl
import com.almedex.fadskit.sdk.waterflows.maxnetworks.FindModelWithMaxPriceRewardUseCaseImpl
import java.lang.ref.WeakReference

/**
 * Only the activity and services passed in are held. dateTimeManager is not kept as a field but is
 * captured by the lazy initializers that use it.
 */
class UseCasesModule(
    private val activity: WeakReference<Activity>,
    private val taskExecutor: TaskExecutor,
    private val analyticsUseCase: IAnalyticsUseCase,
    dateTimeManager: DateTimeManager,
    private val fadsKitRepository: FadsKitRepository
) {

    /**
     * This initializer reads biddingInterUseCase and localParamsFactoryForLineItem, which are
     * declared further down. That works because a lazy body only runs on first access, after the
     * constructor has set up every delegate in the class.
     */
    private val interstitialWaterFlowDelegate: InterstitialWaterFlowImpl by lazy {
        InterstitialWaterFlowImpl(
            taskExecutor,
            baseWaterFlowUseCase(),
            analyticsUseCase,
            biddingInterUseCase,
            FindModelWithMaxPriceInterUseCaseImpl(fadsKitRepository),
            fadsKitRepository,
            TimersManagerWaterFlowUseCase(),
            localParamsFactoryForLineItem
        )
    }
    /**
     * Callers see only the InterstitialWaterFlow interface, and every read returns the one
     * instance held by the lazy delegate above.
     */
    val interstitialWaterFlow: InterstitialWaterFlow
        get() = interstitialWaterFlowDelegate

    private val bannerWaterFlowUseCaseDelegate: BannerWaterFlowUseCaseImpl by lazy {
        // Unlike the interstitial constructor, this one takes the base waterfall before the task
        // executor, so the argument order differs across the three waterfalls.
        BannerWaterFlowUseCaseImpl(
            baseWaterFlowUseCase(),
            taskExecutor,
            analyticsUseCase,
            biddingBannerUseCase,
            FindModelWithMaxPriceBannerUseCaseImpl(fadsKitRepository),
            fadsKitRepository,
            TimersManagerWaterFlowUseCase(),
            localParamsFactoryForLineItem
        )
    }

    val bannerWaterFlowUseCase: BannerWaterFlowUseCase
        get() = bannerWaterFlowUseCaseDelegate

    private val rewardedWaterFlowDelegate: RewardedWaterFlowImpl by lazy {
        RewardedWaterFlowImpl(
            baseWaterFlowUseCase(),
            taskExecutor,
            analyticsUseCase,
            biddingRewardUseCase,
            FindModelWithMaxPriceRewardUseCaseImpl(fadsKitRepository),
            fadsKitRepository,
            TimersManagerWaterFlowUseCase(),
            localParamsFactoryForLineItem
        )
    }

    val rewardedWaterFlow: RewardedWaterFlow
        get() = rewardedWaterFlowDelegate

    /**
     * Exposed below as the concrete UserSessionUseCase rather than an interface. It is built from
     * the date-time manager and the repository only.
     */
    private val userSessionUseCaseDelegate: UserSessionUseCase by lazy {
        UserSessionUseCase(
            dateTimeManager,
            fadsKitRepository
        )
    }

    val userSessionUseCase: UserSessionUseCase
        get() = userSessionUseCaseDelegate

    /**
     * A single bidding repository, backed by one BiddingKitCache, is handed to all three bidding
     * use cases. Whatever they store there is shared across banner, interstitial and rewarded
     * bidding.
     */
    private val fadsKitBiddingRepository: FadsKitBiddingRepository by lazy {
        FadsKitBiddingRepositoryIml(BiddingKitCache())
    }

    //region bidding
    private val biddingBannerUseCase: IBiddingUseCase by lazy {
        // fadsInitializationSDKUseCase is called twice here, once for the outer banner use case
        // and once for its base. Each bidding use case also builds its own Amazon, Facebook and
        // Prebid use cases instead of sharing them.
        ImplBiddingBannerUseCase(
            FadsCommonFactory.fadsInitializationSDKUseCase(activity),
            ImplBaseBiddingUseCase(
                analyticsUseCase,
                AmazonBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                FacebookBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                PrebidBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                FadsCommonFactory.fadsInitializationSDKUseCase(activity),
                dateTimeManager,
                fadsKitRepository
            ),
            taskExecutor,
            fadsKitRepository,
            fadsKitBiddingRepository
        )
    }

    private val biddingInterUseCase: IBiddingUseCase by lazy {
        // This mirrors the banner wiring, so a change to the bidding argument list has to be made
        // in all three blocks.
        ImplBiddingInterstitialUseCase(
            FadsCommonFactory.fadsInitializationSDKUseCase(activity),
            ImplBaseBiddingUseCase(
                analyticsUseCase,
                AmazonBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                FacebookBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                PrebidBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                FadsCommonFactory.fadsInitializationSDKUseCase(activity),
                dateTimeManager,
                fadsKitRepository
            ),
            taskExecutor,
            fadsKitRepository,
            fadsKitBiddingRepository
        )
    }

    private val biddingRewardUseCase: IBiddingUseCase by lazy {
        // Same wiring as banner and interstitial except for the outer class. It feeds only
        // rewardedWaterFlow.
        ImplBiddingRewardedUseCase(
            FadsCommonFactory.fadsInitializationSDKUseCase(activity),
            ImplBaseBiddingUseCase(
                analyticsUseCase,
                AmazonBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                FacebookBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                PrebidBiddingUseCase(
                    analyticsUseCase,
                    dateTimeManager
                ),
                FadsCommonFactory.fadsInitializationSDKUseCase(activity),
                dateTimeManager,
                fadsKitRepository
            ),
            taskExecutor,
            fadsKitRepository,
            fadsKitBiddingRepository
        )
    }
    //endregion bidding

    private val localParamsFactoryForLineItem: LocalParamsFactoryForLineItem by lazy {
        // One instance shared by all three waterfalls.
        LocalParamsFactoryForLineItem()
    }

    /**
     * This is a function rather than a lazy value, so each call builds a new base use case with
     * its own WaterFlowManagerStateImpl and TimersManagerWaterFlowUseCase. Each waterfall
     * therefore keeps separate state even though this module creates all three.
     */
    private fun baseWaterFlowUseCase(): BaseWaterFlowUseCase =
        BaseWaterFlowUseCase(
            taskExecutor,
            WaterFlowManagerStateImpl(),
            FadsCommonFactory.fadsInitializationSDKUseCase(activity),
            TimersManagerWaterFlowUseCase(),
            analyticsUseCase,
            fadsKitRepository
        )
}
