/*
 * Declares a banner controller contract. It takes an Activity, a mediation listener and
 * FAdsParams. It loads a banner by position, network name and ad unit id, then shows or destroys
 * it. It also exposes switches for refresh, auto refresh, precache, placement, tag and banner
 * position, and can reapply the delays model that the mapper stores in FAdsParams.bannerAd.
 */
package com.lanbezo.admobmediation.banner

import android.app.Activity
import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsHandler
import com.lanbezo.admobmediation.FAdsParams

interface BannerAdController2 {
    fun isLoaded2(): Boolean
    fun resolveNetwork(resolver: FAdsHandler<String>?): String
    fun setRefreshDelay(delay: Int)
    fun destroyBanner()
    fun attachActivity(activity: Activity)
    fun setMediationListener(listener: FAdsAdmobMediationListener?)
    fun setParams(params: FAdsParams)
    fun loadBanner(position: String, networkName: String, adUnitId: String)
    fun setAutoRefresh(enabled: Boolean)
    fun isNetworkAllowed(networkName: String?): Boolean
    fun getNetworkName()
    fun showBanner()
    fun setPlacement(placement: String?)
    fun getAdSize(): Activity?
    fun isPrecacheEnabled(): Boolean
    fun setTag2(tag: String?)
    fun setBannerPosition(position: Int)
    fun setRefreshEnabled(enabled: Boolean)
    fun isReloadPending()
    fun getAdaptiveSize(): Boolean
    /**
     * Returns the same nullable model type that FAdsBannerManualDelaysMapper writes into
     * FAdsParams.bannerAd.
     */
    fun reapplyParams(): FAdsBannerManualDelaysModel?
}
