/*
 * Supplies static, Java-callable banner ad callbacks, one per listener event, each taking a
 * nullable listener and the ad info. Every body is empty, so no call forwards to the listener or
 * reads its arguments.
 */
package ads.levelplay

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

/**
 * Default no-op implementations of the banner ad listener callbacks.
 */
object LevelPlayBannerCallbacks {

    /**
     * Only this callback also receives the load error.
     */
    @JvmStatic
    fun onAdLoadFailed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
    }

    @JvmStatic
    fun onAdDisplayed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdClicked(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdShown(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdCollapsed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdExpanded(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) {
    }
}
