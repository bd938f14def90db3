/*
 * Wraps a MAX rewarded ad and its listener with AppHarbr, asks AppHarbr whether an ad's state is
 * BLOCKED, and removes ads from AppHarbr again. When wrapping fails, the caller's own listener is
 * returned, so a listener comes back either way.
 */
package ads.core

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHAnalyze
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.lanbezo.applovinmax.AppLifecycle
import com.lanbezo.applovinmax.trySafely
import logging.AppLogger

/**
 * The rewarded side of InterstitialBlocker: failures in the ad-review SDK are logged and never
 * thrown.
 */
class RewardedBlocker {

    fun wrapRewardedListener(
        onAdBlockedCallback: AdBlockedCallback,
        maxRewardedAdListener: MaxRewardedAdListener,
        maxRewardedAd: MaxRewardedAd,
        type: String
    ): MaxRewardedAdListener? {
        return try {
            // The result is cast to MaxRewardedAdListener; a failed cast, or a null result, is
            // caught below like any AppHarbr error.
            AppHarbr.addRewardedAd(
                AdSdk.MAX,
                maxRewardedAd,
                maxRewardedAdListener,
                AppLifecycle.getLifecycle2(),
                object : AHAnalyze {
                }) as MaxRewardedAdListener
        } catch (e: Throwable) {
            AppLogger.log("FAdsAppSolmevel:  createAppSolmevelListenerForRewarded error: %s", e.localizedMessage)
            maxRewardedAdListener
        }
    }

    fun isRewardedBlocked(ad: MaxRewardedAd?): Boolean {
        return try {
            val result = ad?.let {
                // A null ad, or any state other than BLOCKED, gives false.
                AppHarbr.getRewardedAdResult(it).adStateResult == AdStateResult.BLOCKED
            } ?: false

            AppLogger.log("FAdsAppSolmevel:  checkIsMaxRewardedAdBlocked: %s", result)
            result
        } catch (e: Throwable) {
            AppLogger.log("FAdsAppSolmevel:  checkIsMaxRewardedAdBlocked error: %s", e.localizedMessage)
            // When AppHarbr fails, the ad counts as not blocked.
            false
        }
    }

    fun removeRewardedAds(vararg rewardedAds: MaxRewardedAd) {
        trySafely {
            // Each ad is removed on its own; a call with no ads removes nothing.
            rewardedAds.forEach {
                AppHarbr.removeRewardedAd(it)
            }
        }
    }
}
