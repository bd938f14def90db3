/*
 * Adapts MoPub rewarded ads to the Fads rewarded-video interface by registering itself as MoPub's
 * rewarded listener. checkAndInitializeSdk only reports whether MoPub is already initialized.
 * loadWithSdkInitialized then stores the listener and ad unit id and starts the load. MoPub
 * callbacks are forwarded to the stored listener. The load-success path reads creative id and
 * revenue from MoPubRewardedAdManager's current ad response. onInvalidate only drops the listener,
 * so a load that completes afterwards is tracked as a skipped cached ad.
 */
package com.almedex.fadskit.sdk.ads.mopub

import android.app.Activity
import android.text.TextUtils
import com.almedex.fadskit.core.analytics.AdEventTracker
import com.almedex.fadskit.core.utils.BannerDataMapper
import com.almedex.fadskit.sdk.logs.AdsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.RewardModel
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAds

class MoPubRewardedVideo : FadsCustomEventRewardedVideo(), MoPubRewardedAdListener {

    /**
     * Stays empty until a load stores an id. Readiness, showing and the load-success filter all
     * key on it.
     */
    private var adUnitId = ""
    private var listener: FadsRewardedVideoListener? = null
    private var localExtras: Map<String, Any>? = null


    init {
        MoPubAdapterConfiguration.grantMopubConsent()
    }

    override val adNetworkId: String
        get() = adUnitId

    override fun checkAndInitializeSdk(
        launcherActivity: Activity,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>
    ): Boolean {
        // Starts nothing; it only reports whether MoPub has already been initialized.
        val mopubSdksInitiated = MoPub.isSdkInitialized()
        return mopubSdksInitiated
    }

    override val isReady: Boolean
        get() = hasVideoAvailable()

    override fun loadWithSdkInitialized(
        activity: Activity,
        listener: FadsRewardedVideoListener,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>
    ) {
        this.localExtras = localExtras
        // runCatching catches and discards any exception thrown here, and the listener is not told
        // about it.
        kotlin.runCatching {
            this.listener = listener
            // A missing key gives "", so it takes the failure branch like an explicitly empty
            // value.
            adUnitId = serverExtras["adUnitId"].orEmpty()
            if (adUnitId.isEmpty()) {
                AdsLogger.log(LogMessages.REWARDED_REQUEST_ERROR.getText(), adUnitId)
                listener.onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED)
            } else {
                AdsLogger.log(LogMessages.REWARDED_VIDEO_PARAMS_OK.getText())
                // This instance is registered before loading so the load result reaches it.
                MoPubRewardedAds.setRewardedAdListener(this)
                MoPubRewardedAds.loadRewardedAd(adUnitId)
            }
        }
    }

    /**
     * Readiness is MoPub's own cache state for the stored ad unit.
     */
    override fun hasVideoAvailable(): Boolean =
        MoPubRewardedAds.hasRewardedAd(adUnitId)

    override fun onInvalidate() {
        // Unlike the interstitial, nothing is destroyed and this instance stays registered with
        // MoPub; later callbacks meet a null listener.
        listener = null
    }

    override fun showVideo() {
        // The log records whether a video was still reported available right after the show
        // request.
        MoPubRewardedAds.showRewardedAd(adUnitId)
        AdsLogger.log(
            LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(),
            this::class.java.name,
            hasVideoAvailable()
        )
    }

    /**
     * Successes for other ad units are ignored. Creative and impression data come from
     * MoPubRewardedAdManager's current ad response.
     */
    override fun onRewardedAdLoadSuccess(adUnitId: String) {
        if (adUnitId != this.adUnitId) return
        val creativeId = getMoPubCreativeId()
        listener?.apply {
            onRewardedVideoLoadSuccess(
                getMoPubImpressionData(),
                creativeId
            )
        } ?: AdEventTracker.trackEvent(
            "ad_rewarded_skip_cached",
            "rewarded",
            BannerDataMapper.mapExtras(localExtras),
            creativeId
        )
        // Logged on both branches; the listener value in the log shows whether the ad was
        // delivered or skipped.
        AdsLogger.log(
            LogMessages.REWARDED_CACHED.getText(),
            this::class.java.name,
            listener
        )
    }

    override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        // Unlike load success, failures are not filtered by ad unit id.
        listener?.onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED)
        AdsLogger.log(LogMessages.REWARDED_LOAD_FAILED.getText(), errorCode.name)
    }


    private fun getMoPubImpressionData(): String? {
        // This is the manager's current response, not one tied to adUnitId. No response gives
        // null, and a response without revenue gives the string "null".
        val adResponse = MoPubRewardedAdManager.getAdResponse()
        return adResponse?.let {
            it.impressionData?.publisherRevenue.toString()
        }
    }

    private fun getMoPubCreativeId(): String? {
        val adResponse = MoPubRewardedAdManager.getAdResponse()
        var eventId: String? = null
        adResponse?.let {
            var dspId = it.dspCreativeId
            var csId = it.creativeId
            // Same rule as the interstitial: a non-empty DSP id wins, else creativeId.
            eventId = if (TextUtils.isEmpty(dspId)) {
                csId
            } else {
                eventId = dspId
                dspId
            }
        }
        return eventId
    }

    override fun onRewardedAdStarted(adUnitId: String) {
        listener?.onRewardedVideoStarted(adUnitId)
    }

    override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
        listener?.onRewardedVideoPlaybackError(adUnitId, LogMessages.VIDEO_PLAYBACK_ERROR)
    }

    override fun onRewardedAdClicked(adUnitId: String) {
        listener?.onRewardedVideoClicked(adUnitId)
    }

    override fun onRewardedAdClosed(adUnitId: String) {
        listener?.onRewardedVideoClosed(adUnitId)
    }

    override fun onRewardedAdCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
        // Completion is reported whatever ad units the set holds. The reward's success flag, label
        // and amount are copied into RewardModel.
        listener?.onRewardedVideoCompleted(
            RewardModel(
                reward.isSuccessful,
                reward.label,
                reward.amount
            )
        )
    }

}
