/*
 * Contract for wrappers around an ad unit: callers configure it through setters, load and show it,
 * and poll its state. Most members have defaults that report nothing (false, empty strings, null,
 * -1.0, 0L or an empty body), so an implementation only overrides what it supports. Thirteen
 * members have no default and must be implemented, mostly setters plus reset, getActivity,
 * getAdInfo and hasPlacement.
 */
package app.nativead.mediation

import android.app.Activity
import android.view.View
import app.banner.BannerExtraWfModel
import app.banner.BannerManualDelaysModel
import app.banner2.ResultCallback
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.ParamCallback

/**
 * Contract for ad adapter wrappers that report through [FAdsApplovinMaxListener].
 */
interface MaxAdapter {
    /**
     * Returns a nullable Boolean; the default null is distinct from both true and false, so
     * callers must handle three outcomes.
     */
    fun initialize(models: MutableList<BannerExtraWfModel>?): Boolean? = null

    fun isInitialized(): Boolean = false

    fun load2() {}

    fun dispose() {}

    fun getAdapterVersion(): String = ""

    fun isReady(): Boolean = false

    fun isShowing(): Boolean = false

    fun pauseAd() {}

    fun isBanner(): Boolean = false

    fun isInterstitial(): Boolean = false

    fun isRewarded(): Boolean = false

    fun destroy() {}

    fun checkCondition(callback: ParamCallback<Boolean>?): Boolean = false

    fun getStringValue(callback: ParamCallback<String>?): String = ""

    fun notifyDismissed() {}

    fun testCondition(callback: ParamCallback<Boolean>?): Boolean = false

    fun setActivity(activity: Activity)

    fun setListener(listener: FAdsApplovinMaxListener?)

    fun setClickable(clickable: Boolean)

    fun setMuted(muted: Boolean)

    fun show() {}

    fun reportImpression() {}

    fun clearListener() {}

    /**
     * The default body never calls the listener, so a caller that waits on it needs an
     * implementation that overrides this.
     */
    fun runWhenReady(listener: ResultCallback<MaxAdapter>) {}

    fun hasError(): Boolean = false

    fun getErrorMessage(): String? = null

    fun getAdView(): View? = null

    fun getPrice(): Double = -1.0

    fun reset()

    fun getActivity(): Activity?

    fun getPlacement(): String = ""

    fun getAdInfo(): BannerManualDelaysModel?

    fun invalidate() {}

    fun getRevenue(): Double = -1.0

    fun getSdkValue(callback: ParamCallback<String>?): String = ""

    fun setPosition(position: Int)

    fun setAdUnitId(adUnitId: String?)

    fun setBackgroundAllowed(allowed: Boolean) {}

    fun setCustomData(
        first: String,
        second: String,
        third: String,
    )

    fun isLoadingAd(): Boolean = false

    fun setMaxRetries(n: Int) {}

    fun setVisible(visible: Boolean)

    fun setAutoReload(autoReload: Boolean) {}

    fun setPlacement(placement: String?)

    fun hasPlacement(placement: String?): Boolean

    fun isVisible(): Boolean = false

    fun isLoaded(): Boolean = false

    fun getAdUnitId(): String = ""

    fun getNetworkName(): String = ""

    fun getCreativeId(): String = ""

    fun isExpired(): Boolean = false

    fun getPrecacheDelay(): Long = 0L

    fun isVisibleInterstitial(): Boolean = false
}
