/*
 * Translates MoPub banner callbacks into the ads kit's listener calls for one MoPubBanner. Each
 * event reads the owner's current listener and local extras at the moment it fires. Events after
 * onInvalidate are therefore dropped, except a completed load, which is tracked as a skipped
 * cached banner. Loaded events carry the creative id and revenue text obtained through the owner's
 * helpers.
 */
package com.almedex.fadskit.sdk.ads.mopub

import com.almedex.fadskit.core.analytics.AdEventTracker
import com.almedex.fadskit.core.banner.BannerDataMapper
import com.almedex.fadskit.sdk.logs.AdsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubBannerAdListener(private val owner: MoPubBanner) : MoPubView.BannerAdListener {

	override fun onBannerClicked(banner: MoPubView?) {
		owner.bannerListener?.onBannerClicked(BannerDataMapper.map(owner.localExtras))
		AdsLogger.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.text, MoPubBannerAdListener::class.java.name, owner.bannerListener)
	}

	override fun onBannerCollapsed(banner: MoPubView?) {
		owner.bannerListener?.onBannerCollapsed(BannerDataMapper.map(owner.localExtras))
	}

	override fun onBannerExpanded(banner: MoPubView) {
		owner.bannerListener?.onBannerExpanded(BannerDataMapper.map(owner.localExtras))
		AdsLogger.log(LogMessages.BANNER_EXPANDED.text)
	}

	override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
		// Only the error code name is logged; the listener always receives the generic request
		// error.
		AdsLogger.log(LogMessages.BANNER_REQUEST_ERROR.text, MoPubBannerAdListener::class.java.name, LogMessages.LOAD_FAILED.text, "onBannerFailed ", errorCode.name)
		owner.bannerListener?.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR, BannerDataMapper.map(owner.localExtras))
	}

	override fun onBannerLoaded(banner: MoPubView) {
		// Fetched before the listener check because both branches report it.
		val creativeId: String? = owner.getMoPubCreativeId(banner)
		if (owner.bannerListener != null) {
			owner.bannerListener?.onBannerLoaded(banner, BannerDataMapper.map(owner.localExtras), creativeId, owner.getMoPubImpressionData(banner))
		} else {
			// Nobody is waiting for this banner any more, so it is reported as skipped
			AdEventTracker.track("ad_banner_skip_cached", "banner", BannerDataMapper.map(owner.localExtras), creativeId)
		}
	}
}
