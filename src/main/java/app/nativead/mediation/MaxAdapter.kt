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
     * The result is nullable, so callers must handle null as well as true and false.
     */
    fun initialize(models: MutableList<BannerExtraWfModel>?): Boolean?

    fun isInitialized(): Boolean

    fun load2()

    fun dispose()

    fun getAdapterVersion(): String

    fun isReady(): Boolean

    fun isShowing(): Boolean

    fun pauseAd()

    fun isBanner(): Boolean

    fun isInterstitial(): Boolean

    fun isRewarded(): Boolean

    fun destroy()

    fun checkCondition(callback: ParamCallback<Boolean>?): Boolean

    fun getStringValue(callback: ParamCallback<String>?): String

    fun notifyDismissed()

    fun testCondition(callback: ParamCallback<Boolean>?): Boolean

    fun setActivity(activity: Activity)

    /**
     * Null is accepted here, so implementations must cope with having no listener.
     */
    fun setListener(listener: FAdsApplovinMaxListener?)

    fun setClickable(clickable: Boolean)

    fun setMuted(muted: Boolean)

    fun show()

    fun reportImpression()

    fun clearListener()

    fun runWhenReady(listener: ResultCallback<MaxAdapter>)

    fun hasError(): Boolean

    fun getErrorMessage(): String?

    fun getAdView(): View?

    fun getPrice(): Double

    fun reset()

    fun getActivity(): Activity?

    fun getPlacement(): String

    fun getAdInfo(): BannerManualDelaysModel?

    fun invalidate()

    fun getRevenue(): Double

    fun getSdkValue(callback: ParamCallback<String>?): String

    fun setPosition(position: Int)

    fun setAdUnitId(adUnitId: String?)

    fun setBackgroundAllowed(allowed: Boolean)

    fun setCustomData(
        first: String,
        second: String,
        third: String,
    )

    fun isLoadingAd(): Boolean

    fun setMaxRetries(n: Int)

    fun setVisible(visible: Boolean)

    fun setAutoReload(autoReload: Boolean)

    fun setPlacement(placement: String?)

    /**
     * Placement may be null, and implementations must give an answer for it.
     */
    fun hasPlacement(placement: String?): Boolean

    fun isVisible(): Boolean

    fun isLoaded(): Boolean

    fun getAdUnitId(): String

    fun getNetworkName(): String
}
