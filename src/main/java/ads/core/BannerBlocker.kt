/*
 * Wraps the AppHarbr banner calls for AppLovin MAX ad views and keeps a set of blocked banner ids
 * that lookups match by exact string. SolmevelAdManager owns one lazily created instance and
 * forwards its banner add, remove, clear and lookup calls to it. Each AppHarbr call runs inside
 * trySafely.
 */
package ads.core

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHAnalyze
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView
import com.lanbezo.applovinmax.AppLifecycle
import com.lanbezo.applovinmax.trySafely
import logging.AppLogger
import java.util.HashSet
import java.util.concurrent.atomic.AtomicReference

internal class BannerBlocker {
    private val blockedBannerIds = HashSet<String>()
    private val currentBannerId = AtomicReference("")

    fun addBannerView(
        cb: AdBlockedCallback,
        applovinAdViewListener: MaxAdViewAdListener,
        maxView: MaxAdView
    ) {
        trySafely {
            // Registers the view with AppHarbr as a MAX banner tied to the lifecycle from
            // AppLifecycle.getLifecycle2, passing the caller's MAX listener and an AHAnalyze
            // object that overrides nothing.
            AppHarbr.addBannerView(
                AdSdk.MAX, maxView,
                AppLifecycle.getLifecycle2(),
                applovinAdViewListener,
                object :
                    AHAnalyze { })
        }
    }

    fun removeBlockedBanner(maxAdUnit: String, networkName: String) {
        val it = blockedBannerIds.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next != maxAdUnit) {
                it.remove()
                AppLogger.log("FAdsAppSolmevel:  removeBlockedBannerId: %s", next)
                continue
            }
            if (next != networkName) {
                it.remove()
                AppLogger.log("FAdsAppSolmevel:  removeBlockedBannerId: %s", next)
                continue
            }
        }
    }

    fun removeBannerView(maxView: MaxAdView) {
        trySafely {
            AppHarbr.removeBannerView(maxView)
        }
    }

    fun isBlocked(id: String): Boolean {
        // The match is exact and case-sensitive; SolmevelAdManager passes an empty string when its
        // id is null.
        return blockedBannerIds.contains(id)
    }
}
