/*
 * Bridges Amazon bidder settings into AdMob requests. initAmazonParams copies slot ids, the app
 * key and the test switches from the per-format bidder maps into FAdsParams.initSettings. init
 * then registers the Amazon SDK with that app id, and the create*Bundle methods turn the stored
 * slot ids into AdMob request extras. The calls need that order, since each step reads what the
 * previous one wrote. Banner size is held in this object's own adWidth and adHeight, which only
 * init sets, so a banner bundle built before a successful init carries 0 by 0.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import android.os.Bundle

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdUtil
import com.amazon.device.ads.MRAIDPolicy
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsAdmob
import com.lanbezo.admobmediation.FAdsUtils
import com.google.android.gms.ads.AdSize

import java.util.HashMap

internal object AmazonAdapter {
    /**
     * Key under which each bidder map holds its Amazon entry; it is public, unlike the other keys.
     */
    const val amazonKey = "amazon"
    private const val APP_KEY_KEY = "appKey"
    private const val IS_TEST_KEY = "isTest"
    private const val IS_STATIC_KEY = "isStatic"
    private const val SLOT_UUID_KEY = "slotUUID"
    /**
     * Shared by all callers and written without a lock by updateAdSize. Both values stay 0 until
     * init succeeds with a non-empty app id.
     */
    private var adWidth = 0
    private var adHeight = 0
    fun createBannerBundle(fAdsParams: FAdsParams): Bundle? {
        try {
            // An empty banner slot id, such as the one getSlotUuid stores for a missing slotUUID,
            // yields null, so no Amazon extras are attached. Any exception from the SDK is logged
            // and also gives null.
            return if (fAdsParams.initSettings.getBannerId().isNotEmpty()) {
                DTBAdUtil.createAdMobBannerRequestBundle(
                    fAdsParams.initSettings.getBannerId(),
                    adWidth,
                    adHeight
                )
            } else null
        } catch (e: Throwable) {
            FAdsUtils.log("error create amazonBannerBundle: ${e.message}")
        }
        return null
    }

    fun createInterstitialBundle(fAdsParams: FAdsParams?): Bundle? {
        try {
            // Null params, or an interstitial id that is null or empty, return null before the
            // Amazon SDK is called.
            if (fAdsParams == null || fAdsParams.initSettings?.getInterId().isNullOrEmpty()) {
                return null
            }
            return DTBAdUtil.createAdMobInterstitialRequestBundle(fAdsParams.initSettings.getInterId())
        } catch (e: Throwable) {
            FAdsUtils.log("error create amazonInterstitialBundle: ${e.message}")
        }
        return null
    }

    fun createRewardedBundle(fAdsParams: FAdsParams?): Bundle? {
        try {
            if (fAdsParams == null || fAdsParams.initSettings?.getRewardId().isNullOrEmpty()) {
                return null
            }
            return DTBAdUtil.createAdMobInterstitialRequestBundle(fAdsParams.initSettings.getRewardId())
        } catch (e: Throwable) {
            FAdsUtils.log("error create amazonRewardedBundle: ${e.message}")
        }
        return null
    }

    /**
     * Synchronized on the AmazonAdapter object, so two concurrent calls apply their writes one
     * after the other. The bundle and init methods do not take this lock.
     */
    @Synchronized
    fun initAmazonParams(fAdsParams: FAdsParams) {
        try {
            // Last non-null bidder map found supplies the shared Amazon settings
            var params: HashMap<String, String>? = null
            // Each format is checked in turn and overwrites params when its map is present. For
            // example, with both banner and rewarded maps, appKey comes only from the rewarded
            // map; if that map lacks appKey, the app id is left unchanged even when the banner map
            // has one.
            if (fAdsParams.bannerBidders.containsKey(amazonKey)) {
                val bidderParams =
                    fAdsParams.bannerBidders[amazonKey] as HashMap<String, String>?
                if (bidderParams != null) {
                    // A map without slotUUID stores an empty id, which later makes the matching
                    // create*Bundle method return null.
                    fAdsParams.initSettings.setBannerId(getSlotUuid(bidderParams))
                    params = bidderParams
                }
            }
            if (fAdsParams.interstitialBidders.containsKey(amazonKey)) {
                val bidderParams =
                    fAdsParams.interstitialBidders[amazonKey] as HashMap<String, String>?
                if (bidderParams != null) {
                    fAdsParams.initSettings.setInterId(getSlotUuid(bidderParams))
                    params = bidderParams
                }
            }
            if (fAdsParams.rewardedBidders.containsKey(amazonKey)) {
                val bidderParams =
                    fAdsParams.rewardedBidders[amazonKey] as HashMap<String, String>?
                if (bidderParams != null) {
                    fAdsParams.initSettings.setRewardId(getSlotUuid(bidderParams))
                    params = bidderParams
                }
            }
            if (params != null) {
                if (params.containsKey(APP_KEY_KEY)) {
                    val key = params[APP_KEY_KEY]
                    key?.let {
                        fAdsParams.initSettings.setAppId(it)
                    }
                }
                if (params.containsKey(IS_TEST_KEY)) {
                    val isTestStr = params[IS_TEST_KEY]
                    if (isTestStr != null) {
                        // Only the number 1 turns debug on; "0" or "2" turn it off. Non-numeric
                        // text such as "true" makes toInt throw, which also skips the isStatic
                        // step.
                        fAdsParams.initSettings.setDebugEnabled(isTestStr.toInt() == 1)
                    }
                }
                if (params.containsKey(IS_STATIC_KEY)) {
                    val isStaticStr = params[IS_STATIC_KEY]
                    if (isStaticStr != null) {
                        // Inverted mapping: isStatic 0 sets test mode to true and any other number
                        // sets it to false. init later passes this value to
                        // AdRegistration.enableTesting.
                        fAdsParams.initSettings.setTestMode(isStaticStr.toInt() == 0)
                    }
                }
            }
        } catch (e: Throwable) {
            FAdsUtils.log("Amazon initAmazonParams onError: ${e.localizedMessage}")
        }
    }

    private fun getSlotUuid(amazonParams: HashMap<String, String>): String {
        val slotUuid = amazonParams[SLOT_UUID_KEY]
        return slotUuid ?: ""
    }

    fun init(activity: Activity, fAdsParams: FAdsParams) {
        try {
            if (fAdsParams.initSettings.getAppId().isNotEmpty()) {
                AdRegistration.getInstance(fAdsParams.initSettings.getAppId(), activity)
                AdRegistration.enableLogging(fAdsParams.isLogEnabled)
                AdRegistration.enableTesting(fAdsParams.initSettings.getTestMode())
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                // Runs last, so if an earlier SDK call throws, adWidth and adHeight keep their
                // previous values.
                updateAdSize(activity)
            } else {
                FAdsUtils.log("Amazon init appKey is empty")
            }
        } catch (e: NoClassDefFoundError) {
            FAdsUtils.log("Amazon init NoClassDefFoundError onError: ${e.localizedMessage}")
        } catch (e: Exception) {
            FAdsUtils.log("Amazon init onError: ${e.localizedMessage}")
        }
    }

    private fun updateAdSize(activity: Activity?) {
        // Tablets get the 728x90 leaderboard size and other screens get the 320x50 banner size,
        // both from AdMob's AdSize constants.
        if (FAdsAdmob.isTabletScreen(activity)) {
            adWidth = AdSize.LEADERBOARD.width
            adHeight = AdSize.LEADERBOARD.height
        } else {
            adWidth = AdSize.BANNER.width
            adHeight = AdSize.BANNER.height
        }
    }
}
