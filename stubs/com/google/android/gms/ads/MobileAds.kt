// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which cannot be had
// here. Plain: initialisation completes, a load reports loaded with an ad carrying the unit id asked
// for, a show reports shown, paid (revenue 0) and dismissed; a rewarded ad also rewards.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object MobileAds {
    private var configuration = RequestConfiguration.Builder().build()

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        onMain { listener.onInitializationComplete(InitializationStatus(mapOf("com.google.android.gms.ads.MobileAds" to AdapterStatus(AdapterStatus.State.READY, "", 0)))) }
    }

    /**
     * A fixed version, while the real SDK reports the version actually linked.
     */
    @JvmStatic
    fun getVersion(): VersionInfo = VersionInfo(23, 0, 0)

    /** There are no mediation adapters here to start. */
    @JvmStatic
    fun disableMediationAdapterInitialization(context: Context) {}

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        configuration = requestConfiguration
    }

    @JvmStatic
    fun getRequestConfiguration(): RequestConfiguration = configuration

    /**
     * Reports closed at once with no error and shows nothing, while the real SDK opens the
     * inspector screen and reports when the user leaves it.
     */
    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        onMain { listener.onAdInspectorClosed(null) }
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}

class AdInspectorError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int) {
    override fun toString() = "$majorVersion.$minorVersion.$microVersion"
}

class RequestConfiguration private constructor(
    val testDeviceIds: List<String>,
    val tagForChildDirectedTreatment: Int,
    val tagForUnderAgeOfConsent: Int,
) {
    class Builder {
        private var ids: List<String> = emptyList()
        private var childDirected = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        private var underAge = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
        fun setTestDeviceIds(ids: List<String>?): Builder = apply { this.ids = ids ?: emptyList() }
        fun setTagForChildDirectedTreatment(tag: Int): Builder = apply { childDirected = tag }
        fun setTagForUnderAgeOfConsent(tag: Int): Builder = apply { underAge = tag }
        fun build() = RequestConfiguration(ids, childDirected, underAge)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1
    }
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>, val contentUrl: String?) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()
        private var contentUrl: String? = null
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder = apply { extras[adapterClass] = networkExtras }
        fun setContentUrl(contentUrl: String): Builder = apply { this.contentUrl = contentUrl }
        fun build() = AdRequest(extras, contentUrl)
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    open val cause: AdError? get() = null
    override fun toString() = "AdError($code, $message, $domain)"
}

class LoadAdError(code: Int, message: String, domain: String, override val cause: AdError?, val responseInfo: ResponseInfo?) : AdError(code, message, domain)

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {
    companion object {
        const val PRECISION_UNKNOWN = 0
        const val PRECISION_ESTIMATED = 1
        const val PRECISION_PUBLISHER_PROVIDED = 2
        const val PRECISION_PRECISE = 3
    }
}

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class AdapterResponseInfo(
    val adapterClassName: String,
    val latencyMillis: Long,
    val adError: AdError?,
    val credentials: Bundle,
    val adSourceName: String,
    val adSourceId: String,
    val adSourceInstanceName: String,
    val adSourceInstanceId: String,
)

/** Answers as if AdMob's own network filled the request. */
class ResponseInfo internal constructor(val responseId: String?) {
    private val loaded = AdapterResponseInfo(ADAPTER, 0, null, Bundle(), "AdMob Network", "5450213213286189855", "AdMob (default)", "0")
    val mediationAdapterClassName: String get() = ADAPTER
    val adapterResponses: List<AdapterResponseInfo> get() = listOf(loaded)
    val loadedAdapterResponseInfo: AdapterResponseInfo get() = loaded
    val responseExtras: Bundle get() = Bundle()

    companion object {
        const val ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter"
        private var next = 0
        @Synchronized
        internal fun next() = ResponseInfo("stand-in-" + (++next))
    }
}

class AdSize(val width: Int, val height: Int) {
    fun getWidthInPixels(context: Context) = (width * context.resources.displayMetrics.density).toInt()
    fun getHeightInPixels(context: Context) = (height * context.resources.displayMetrics.density).toInt()
    override fun equals(other: Any?) = other is AdSize && other.width == width && other.height == height
    override fun hashCode() = width * 31 + height
    override fun toString() = "${width}x$height"

    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val LEADERBOARD = AdSize(728, 90)

        /**
         * The real SDK derives the height from the device's screen; here only the width decides,
         * so 728 or more gives 90 and 360 gives 50.
         */
        @JvmStatic
        fun getPortraitAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, if (width >= 728) 90 else 50)
    }
}

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

/** A banner view: a load reports loaded and an impression with revenue 0. */
class AdView(context: Context) : android.view.ViewGroup(context) {
    var adUnitId: String = ""
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    var onPaidEventListener: OnPaidEventListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    private var destroyed = false

    /**
     * Nothing checks that adUnitId and adSize are set, while the real AdView throws
     * IllegalStateException if either is missing when loadAd is called.
     */
    fun loadAd(request: AdRequest) {
        onMain {
            if (destroyed) return@onMain
            responseInfo = ResponseInfo.next()
            adListener?.onAdLoaded()
            adListener?.onAdImpression()
            onPaidEventListener?.onPaidEvent(AdValue(AdValue.PRECISION_PRECISE, "USD", 0))
        }
    }

    fun pause() {}
    fun resume() {}
    fun destroy() { destroyed = true }
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem)
}

/**
 * What a shown full-screen ad reports: shown, impression, paid (0), reward if any, dismissed. As
 * the SDK's own ad activity would, it is started before and stopped after, as the application's
 * activity callbacks see it.
 */
abstract class FullScreenAd internal constructor(val adUnitId: String) {
    val responseInfo: ResponseInfo = ResponseInfo.next()
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null

    internal fun present(activity: Activity, reward: (() -> Unit)?) {
        val application = activity.application
        val screen = AdActivity().also { it.attach(application) }
        // All callbacks run in this one posted task, so the ad is dismissed before any other
        // main-thread work runs, while a real ad stays up until the user closes it; the activity
        // is also never reported as created or destroyed.
        onMain {
            AdActivity.dispatch(application, "Started", screen)
            AdActivity.dispatch(application, "Resumed", screen)
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            fullScreenContentCallback?.onAdImpression()
            onPaidEventListener?.onPaidEvent(AdValue(AdValue.PRECISION_PRECISE, "USD", 0))
            reward?.invoke()
            AdActivity.dispatch(application, "Paused", screen)
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
            AdActivity.dispatch(application, "Stopped", screen)
        }
    }
}

/** The activity a full-screen ad shows in. */
class AdActivity : Activity() {
    /** Gives it the application as context and its own component name, as a started activity has. */
    internal fun attach(application: android.app.Application) {
        // It is built directly instead of being launched by an Intent, so it gets its base context
        // and component name by reflection and is never drawn.
        attachBaseContext(application)
        Activity::class.java.getDeclaredField("mComponent").apply { isAccessible = true }
            .set(this, android.content.ComponentName(application, AdActivity::class.java))
    }

    internal companion object {
        /** Tells the application's activity callbacks that the ad's activity moved to a state. */
        fun dispatch(application: android.app.Application?, state: String, activity: Activity) {
            if (application == null) return
            val method = android.app.Application::class.java.getDeclaredMethod("dispatchActivity$state", Activity::class.java)
            method.isAccessible = true
            method.invoke(application, activity)
        }
    }
}
