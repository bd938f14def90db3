/*
 * Links MAX interstitial ads to AppHarbr: an ad is registered with its listener and the app
 * lifecycle, its state can be checked for BLOCKED, and ads can be unregistered. Registration and
 * the check both catch any Throwable and log it. Registration then falls back to the plain
 * listener, and the check falls back to false.
 */
package ads.core

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHAnalyze
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.lanbezo.applovinmax.AppLifecycle
import com.lanbezo.applovinmax.trySafely
import java.util.concurrent.atomic.AtomicReference
import logging.AppLogger

class InterstitialBlocker {

    private val lastError = AtomicReference("")


    fun wrapInterstitialListener(
        onAdBlockedCallback: AdBlockedCallback,
        maxAdListener: MaxAdListener,
        maxInterstitialAd: MaxInterstitialAd,
        type: String
    ): MaxAdListener? {
        return try {
            // If registration or the cast to MaxAdListener throws, the catch hands back the
            // caller's own listener.
            AppHarbr.addInterstitial(
                AdSdk.MAX,
                maxInterstitialAd,
                maxAdListener,
                AppLifecycle.getLifecycle2(),
                object : AHAnalyze {
                }) as MaxAdListener
        } catch (e: Throwable) {
            AppLogger.log("FAdsAppSolmevel:  createAppSolmevelListenerForInterstitial error: %s", e.localizedMessage)
            maxAdListener
        }
    }

    fun isInterstitialBlocked(ad: MaxInterstitialAd?): Boolean {

        return try {
            // A null ad counts as not blocked, and so does any state other than BLOCKED.
            val result = ad?.let {
                val blocked = AppHarbr.getInterstitialResult(it).adStateResult == AdStateResult.BLOCKED
                blocked
            } ?: false

            AppLogger.log("FAdsAppSolmevel:  checkIsMaxInterstitialAdBlocked: %s", result)
            result
        } catch (e: Throwable) {
            AppLogger.log("FAdsAppSolmevel:  checkIsMaxInterstitialAdBlocked error: %s", e.localizedMessage)
            false
        }
    }

    /**
     * Takes any number of ads, including none, and removes each from AppHarbr in argument order.
     */
    fun removeInterstitials(vararg interstitial: MaxInterstitialAd) {
        trySafely {
            interstitial.forEach {
                AppHarbr.removeInterstitial(it)
            }
        }
    }
}
