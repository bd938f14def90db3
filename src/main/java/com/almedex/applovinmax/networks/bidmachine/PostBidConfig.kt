/*
 * Holds runtime settings for post-bid bidding in three ad formats, banner, interstitial and
 * rewarded: for each an on/off flag, a price floor and a minimum floor, plus a placement id and
 * four test switches. Each flag and floor sits in its own atomic holder, so any thread can set or
 * read it without a lock, while the placement id is a plain field guarded by the instance monitor.
 * Each setter and getter touches one value, so no call order is required.
 */
package com.almedex.applovinmax.networks.bidmachine

import com.google.common.util.concurrent.AtomicDouble
import java.util.concurrent.atomic.AtomicBoolean

/**
 * As a data class, copy() hands the same atomic holders to the new instance, so a flag or floor
 * set through the copy also changes the original; only the placement id is separate. Equality
 * compares the holders by reference, since the atomic types do not override equals.
 */
data class PostBidConfig(
        private var placementId: String = "",
        private val isPostBidBidderBannerEnabled: AtomicBoolean = AtomicBoolean(false),
        private val postBidBidderBannerPriceFloor: AtomicDouble = AtomicDouble(1.1),
        private val postBidBidderBannerPriceFloorMin: AtomicDouble = AtomicDouble(0.05),
        private val isPostBidBidderInterstitialEnabled: AtomicBoolean = AtomicBoolean(false),
        private val postBidBidderInterstitialPriceFloor: AtomicDouble = AtomicDouble(1.1),
        private val postBidBidderInterstitialPriceFloorMin: AtomicDouble = AtomicDouble(0.05),
        private val isPostBidBidderRewardedEnabled: AtomicBoolean = AtomicBoolean(false),
        private val postBidBidderRewardedPriceFloor: AtomicDouble = AtomicDouble(1.1),
        private val postBidBidderRewardedPriceFloorMin: AtomicDouble = AtomicDouble(0.05),
        // for testing only
        private val isTestExpired: AtomicBoolean = AtomicBoolean(false),
        private val isTestRequestTimeout: AtomicBoolean = AtomicBoolean(false),
        private val isTestFailToPlay: AtomicBoolean = AtomicBoolean(false),
        private val isTestFailToShow: AtomicBoolean = AtomicBoolean(false)
) {

    /**
     * Locking here and in readPlacementId lets a reader see the id last written by another thread,
     * since the field is neither atomic nor volatile.
     */
    @Synchronized
    fun setUpPlacementId(id: String) {
        this.placementId = id
    }

    @Synchronized
    fun readPlacementId() = placementId

    fun setUpPostBidBidderBannerEnabled(isEnabled: Boolean) {
        isPostBidBidderBannerEnabled.set(isEnabled)
    }

    fun setUpPostBidBidderInterstitialEnabled(isEnabled: Boolean) {
        isPostBidBidderInterstitialEnabled.set(isEnabled)
    }

    fun setUpPostBidBidderRewardedEnabled(isEnabled: Boolean) {
        isPostBidBidderRewardedEnabled.set(isEnabled)
    }

    fun isPostBidBidderBannerEnabled() = isPostBidBidderBannerEnabled.get()

    /**
     * No check ties a floor to its minimum, so any value is stored as given.
     */
    fun setUpPostBidBidderBannerPriceFloor(price: Double) {
        postBidBidderBannerPriceFloor.set(price)
    }

    fun setUpPostBidBidderInterstitialPriceFloor(price: Double) {
        postBidBidderInterstitialPriceFloor.set(price)
    }

    fun setUpPostBidBidderRewardedPriceFloor(price: Double) {
        postBidBidderRewardedPriceFloor.set(price)
    }

    fun setUpPostBidBidderBannerPriceFloorMin(price: Double) {
        postBidBidderBannerPriceFloorMin.set(price)
    }

    fun setUpPostBidBidderInterstitialPriceFloorMin(price: Double) {
        postBidBidderInterstitialPriceFloorMin.set(price)
    }

    fun setUpPostBidBidderRewardedPriceFloorMin(price: Double) {
        postBidBidderRewardedPriceFloorMin.set(price)
    }

    /**
     * These switches only store a value; whatever reads them decides how a test behaves.
     */
    fun setUpIsTestExpired(isTest: Boolean) {
        isTestExpired.set(isTest)
    }

    fun setUpIsTestRequestTimeout(isTest: Boolean) {
        isTestRequestTimeout.set(isTest)
    }

    fun setUpIsTestFailToPlay(isTest: Boolean) {
        isTestFailToPlay.set(isTest)
    }

    fun setUpIsTestFailToShow(isTest: Boolean) {
        isTestFailToShow.set(isTest)
    }

    fun getPostBidBidderInterstitialPriceFloor() = postBidBidderInterstitialPriceFloor.get()

    fun getPostBidBidderInterstitialPriceFloorMin() = postBidBidderInterstitialPriceFloorMin.get()

    fun getPostBidBidderRewardedPriceFloor() = postBidBidderRewardedPriceFloor.get()

    fun isPostBidBidderInterstitialEnabled() = isPostBidBidderInterstitialEnabled.get()

    fun isPostBidBidderRewardedEnabled() = isPostBidBidderRewardedEnabled.get()

    fun isTestExpired() = isTestExpired.get()

    fun isTestRequestTimeout() = isTestRequestTimeout.get()

    fun isTestFailToPlay() = isTestFailToPlay.get()

    fun isTestFailToShow() = isTestFailToShow.get()

    /**
     * Returns the value at the time of the call; a later set from another thread does not change a
     * result already read.
     */
    fun getPostBidBidderBannerPriceFloor() = postBidBidderBannerPriceFloor.get()
}
