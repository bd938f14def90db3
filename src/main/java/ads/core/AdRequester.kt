package ads.core

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.lanbezo.admobmediation.FAdsCallback
import com.lanbezo.admobmediation.FAdsParams

/**
 * Prepares an AdMob request for the AdMob module's banner, interstitial and rewarded controllers
 * and hands the builder back when it is ready to be sent.
 */
interface AdRequester {
    fun requestAd(params: FAdsParams, builder: AdRequest.Builder, activity: Activity?, onReady: FAdsCallback<AdRequest.Builder>)

    /** Drops a request still being prepared: its builder is never handed back. */
    fun destroy()
}

/**
 * The builder carries the network extras the controller put in; it is handed back at once,
 * unless the requester was destroyed.
 */
class AdRequesterImpl : AdRequester {
    private var destroyed = false

    override fun requestAd(params: FAdsParams, builder: AdRequest.Builder, activity: Activity?, onReady: FAdsCallback<AdRequest.Builder>) {
        if (!destroyed) onReady.onResult(builder)
    }

    override fun destroy() {
        destroyed = true
    }
}
