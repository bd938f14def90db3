/*
 * Holds mutable post-bid settings: one placement id, an enabled flag with a price floor and a
 * minimum floor for each of the banner, interstitial and rewarded formats, and four test toggles.
 * The flags are AtomicBooleans, so they can be read and set from different threads without
 * locking. The placement id is a plain String var guarded by @Synchronized on this instance. The
 * defaults leave every format disabled, with floors of 1.1 and minimum floors of 0.05.
 */
package ads.bidmachine

import app.network.PriceFloor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Because this is a data class whose flags and floors are object references, copy() shares those
 * AtomicBoolean and PriceFloor instances with the original, so their setters affect both, while
 * setPlacementId changes only the instance it is called on; equals() compares the AtomicBooleans
 * by identity since AtomicBoolean does not override equals.
 */
data class PostBidConfig(
    private var placementId: String = "",

    private val isPostBidBidderBannerEnabled: AtomicBoolean = AtomicBoolean(false),
    private val postBidBidderBannerPriceFloor: PriceFloor = PriceFloor(1.1),
    private val postBidBidderBannerPriceFloorMin: PriceFloor = PriceFloor(0.05),

    private val isPostBidBidderInterstitialEnabled: AtomicBoolean = AtomicBoolean(false),
    private val postBidBidderInterstitialPriceFloor: PriceFloor = PriceFloor(1.1),
    private val postBidBidderInterstitialPriceFloorMin: PriceFloor = PriceFloor(0.05),

    private val isPostBidBidderRewardedEnabled: AtomicBoolean = AtomicBoolean(false),
    private val postBidBidderRewardedPriceFloor: PriceFloor = PriceFloor(1.1),
    private val postBidBidderRewardedPriceFloorMin: PriceFloor = PriceFloor(0.05),

    private val isTestExpired: AtomicBoolean = AtomicBoolean(false),
    private val isTestRequestTimeout: AtomicBoolean = AtomicBoolean(false),
    private val isTestFailToPlay: AtomicBoolean = AtomicBoolean(false),
    private val isTestFailToShow: AtomicBoolean = AtomicBoolean(false),
) {
    /**
     * Both placement accessors lock this instance, so an id set on one thread is seen by a reader
     * on another.
     */
    @Synchronized
    fun getPlacementId(): String {
        return placementId
    }

    @Synchronized
    fun setPlacementId(id: String) {
        placementId = id
    }

    fun setIsPostBidBidderBannerEnabled(isEnabled: Boolean) {
        isPostBidBidderBannerEnabled.set(isEnabled)
    }

    fun isPostBidBidderBannerEnabled(): Boolean {
        return isPostBidBidderBannerEnabled.get()
    }

    /**
     * Writes into the existing PriceFloor object rather than replacing it, so every holder of that
     * object sees the new value.
     */
    fun setPostBidBidderBannerPriceFloor(value: Double) {
        postBidBidderBannerPriceFloor.value = value
    }

    fun setPostBidBidderBannerPriceFloorMin(value: Double) {
        postBidBidderBannerPriceFloorMin.value = value
    }

    fun setIsPostBidBidderInterstitialEnabled(isEnabled: Boolean) {
        isPostBidBidderInterstitialEnabled.set(isEnabled)
    }

    fun isPostBidBidderInterstitialEnabled(): Boolean {
        return isPostBidBidderInterstitialEnabled.get()
    }

    fun getPostBidBidderInterstitialPriceFloor(): Double {
        return postBidBidderInterstitialPriceFloor.value
    }

    fun setPostBidBidderInterstitialPriceFloor(value: Double) {
        postBidBidderInterstitialPriceFloor.value = value
    }

    fun getPostBidBidderInterstitialPriceFloorMin(): Double {
        return postBidBidderInterstitialPriceFloorMin.value
    }

    fun setPostBidBidderInterstitialPriceFloorMin(value: Double) {
        postBidBidderInterstitialPriceFloorMin.value = value
    }

    fun setIsPostBidBidderRewardedEnabled(isEnabled: Boolean) {
        isPostBidBidderRewardedEnabled.set(isEnabled)
    }

    fun isPostBidBidderRewardedEnabled(): Boolean {
        return isPostBidBidderRewardedEnabled.get()
    }

    fun setPostBidBidderRewardedPriceFloor(value: Double) {
        postBidBidderRewardedPriceFloor.value = value
    }

    fun setPostBidBidderRewardedPriceFloorMin(value: Double) {
        postBidBidderRewardedPriceFloorMin.value = value
    }

    /**
     * Each test toggle is a plain get and set pair over its AtomicBoolean, with no other effect in
     * this class.
     */
    fun isTestExpired(): Boolean {
        return isTestExpired.get()
    }

    fun isTestFailToPlay(): Boolean {
        return isTestFailToPlay.get()
    }

    fun isTestFailToShow(): Boolean {
        return isTestFailToShow.get()
    }

    fun isTestRequestTimeout(): Boolean {
        return isTestRequestTimeout.get()
    }

    fun setIsTestExpired(isTest: Boolean) {
        isTestExpired.set(isTest)
    }

    fun setIsTestFailToPlay(isTest: Boolean) {
        isTestFailToPlay.set(isTest)
    }

    fun setIsTestFailToShow(isTest: Boolean) {
        isTestFailToShow.set(isTest)
    }

    /**
     * Toggles are set independently of one another, so several test modes can be on at once.
     */
    fun setIsTestRequestTimeout(isTest: Boolean) {
        isTestRequestTimeout.set(isTest)
    }
}
