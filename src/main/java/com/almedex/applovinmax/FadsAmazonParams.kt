/*
 * Holds Amazon settings: app key, banner and interstitial slot ids, a video flag and test mode.
 * Each starts empty or false until its setter is called. Only setAppKey is synchronized on the
 * instance; the other accessors read and write the fields directly.
 */
package com.almedex.applovinmax

class FadsAmazonParams {

    private var appKey = ""
    private var isVideoType = false
    private var testMode = false
    private var bannerSlotUid = ""
    private var interSlotUid = ""

    /**
     * @return Application ID
     */
    fun getAmazonAppKey(): String {
        return appKey
    }

    fun getAmazonInterSlotUidKey(): String {
        return interSlotUid
    }

    fun isTestMode(): Boolean {
        return testMode
    }

    fun getAmazonBannerSlotUidKey(): String {
        return bannerSlotUid
    }

    /**
     * @return Value indicates whether or not you interested in video instead
     */
    fun isVideo(): Boolean {
        return isVideoType
    }

    @Synchronized fun setAppKey(key: String) {
        this.appKey = key
    }

    fun setInterSlotUid(key: String) {
        this.interSlotUid = key
    }

    fun setBannerSlotUid(key: String) {
        this.bannerSlotUid = key
    }

    fun setVideo(video: Boolean) {
        this.isVideoType = video
    }

    /**
     * The method is spelled setTesMode, so callers must use that name.
     */
    fun setTesMode(testMode: Boolean) {
        this.testMode = testMode
    }
}
