/*
 * Creates the banner ad object, a BidMachine banner sized for tablet or phone.
 */
package com.almedex.applovinmax.networks

import com.almedex.applovinmax.networks.bidmachine.BidMachineBannerFAdsViewAdObject

object FAdsNetworksFactory {

    @JvmStatic
    fun createBanner(tablet: Boolean) = BidMachineBannerFAdsViewAdObject(tablet)

}
