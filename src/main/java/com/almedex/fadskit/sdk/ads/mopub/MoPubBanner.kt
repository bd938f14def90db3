/*
 * Loads a single MoPub banner for the ads kit and offers helpers that read its creative id and
 * revenue. Consent flags are applied whenever an instance is created, before any load. loadBanner
 * stores the caller's listener and local extras, which MoPubBannerAdListener reads to forward
 * MoPub events. onInvalidate clears the listener, so later events are dropped, or tracked as
 * skipped in the case of a finished load. Auto-refresh is switched off, so the view does not
 * reload on its own.
 */
package com.almedex.fadskit.sdk.ads.mopub

import android.text.TextUtils
import com.almedex.fadskit.core.banner.BannerCreativeInfo
import com.almedex.fadskit.core.banner.BannerDataMapper
import com.almedex.fadskit.core.settings.FadsSettings
import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner.BannerListener
import com.almedex.fadskit.sdk.logs.AdsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.mopub.mobileads.MoPubView
import com.mopub.network.AdResponse
import com.mopub.network.ImpressionData

class MoPubBanner : FadsCustomEventBanner() {

	init {
		MoPubAdapterConfiguration.grantMopubConsent()
	}

	/**
	 * Read by MoPubBannerAdListener; it is null before loadBanner runs and after onInvalidate.
	 */
	internal var bannerListener: BannerListener? = null
	internal var localExtras: Map<String, Any>? = null
	/**
	 * Created on the first load and then reused, so every view this object creates reports to the
	 * same listener.
	 */
	private val initBannerAdListener by lazy { MoPubBannerAdListener(this) }

	// Prefers the DSP creative id and falls back to the network's own creative id
	internal fun getMoPubCreativeId(banner: MoPubView): String? {
		var creativeId: String? = null
		BannerCreativeInfo.execute {
			if (banner.adViewController != null) {
				val adResponse: AdResponse? = banner.adViewController?.adResponse
				if (adResponse != null) {
					val dspCreativeId: String? = adResponse.dspCreativeId
					val adNetworkcreativeId: String? = adResponse.creativeId
					// TextUtils.isEmpty is true for both null and "", so an empty DSP id also
					// falls back to the network's id.
					creativeId = if (TextUtils.isEmpty(dspCreativeId)) adNetworkcreativeId else dspCreativeId
				}
			}
		}
		return creativeId
	}

	/**
	 * Returns the publisher revenue from the response's impression data as text, or null when
	 * there is no controller or no response.
	 */
	internal fun getMoPubImpressionData(banner: MoPubView): String? {
		var ecpm: String? = null
		BannerCreativeInfo.execute {
			if (banner.adViewController != null) {
				val adResponse: AdResponse? = banner.adViewController?.adResponse

				if (adResponse != null) {
					val impressionData: ImpressionData? = adResponse.impressionData
					// If impressionData or its revenue is null, this yields a null reference, not the
					// text "null".
					ecpm = impressionData?.publisherRevenue?.toString()
				}
			}
		}
		return ecpm
	}

	override fun loadBanner(customEventBannerListener: BannerListener, localExtras: Map<String, Any>, serverExtras: Map<String, String>) {
		this.localExtras = localExtras
		this.bannerListener = customEventBannerListener
		var adUnitId: String? = null
		// A missing "adUnitId" reports a request error to the listener, and no ad is loaded
		// because adUnitId stays null.
		try {
			adUnitId = serverExtras.getValue("adUnitId")
		} catch (ex: Exception) {
			AdsLogger.log(LogMessages.BANNER_ADAPTER_FAILED.text, MoPubBanner::class.java.name, localExtras, serverExtras)
			bannerListener?.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR, BannerDataMapper.map(localExtras))
		}
		// The value stays -1 when "ad_width" is missing or is not an Int; the failed lookup or
		// cast is ignored and -1 is passed to MoPubAdSize.valueOf unchanged.
		var adSize = -1
		try {
			adSize = localExtras.getValue("ad_width") as Int
		} catch (ex: Exception) {
		}
		if (adUnitId != null) {
			// Any exception while building or loading the view is reported to the listener as a
			// custom loading error.
			try {
				val settings = FadsSettings.instance
				val context = settings?.let { it.activity }
				val servingBanner = MoPubView(context)
				servingBanner.adUnitId = adUnitId
				servingBanner.autorefreshEnabled = false
				servingBanner.bannerAdListener = initBannerAdListener
				servingBanner.setAdSize(MoPubView.MoPubAdSize.valueOf(adSize))
				servingBanner.loadAd()

			} catch (ex: Exception) {
				AdsLogger.log(LogMessages.BANNER_ADAPTER_FAILED.text, MoPubBanner::class.java.name, localExtras, serverExtras)
				bannerListener?.onBannerFailed(LogMessages.BANNER_CUSTOM_LOADING_ERROR, BannerDataMapper.map(localExtras))
			}

		}
	}

	override fun onInvalidate() {
		AdsLogger.log(FadsMediationNetworkFullNames.MOPUB_BANNER.text + "onInvalidate ")
		// Later MoPub callbacks find no listener; MoPubBannerAdListener then tracks a finished
		// load as skipped.
		bannerListener = null
	}

}
