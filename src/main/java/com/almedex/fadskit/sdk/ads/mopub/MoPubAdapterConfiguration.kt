/*
 * Starts the MoPub SDK for the ads kit and reports back when it is ready. initializeNetwork keeps
 * the kit's listener, reads the ad unit id from the extras and starts MoPub with this object as
 * the initialization callback. onInitializationFinished then applies the stored privacy flags
 * through grantMopubConsent and notifies the saved listener, so that listener is only used after
 * initializeNetwork has run. The consent routine sits in the companion object so that it can be
 * called without a configuration instance.
 */
package com.almedex.fadskit.sdk.ads.mopub

import android.content.Context
import com.almedex.fadskit.core.adapter.AdapterInitListener
import com.almedex.fadskit.core.adapter.BaseAdapterConfiguration
import com.almedex.fadskit.core.settings.FadsSettings
import com.almedex.fadskit.sdk.logs.AdsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog

class MoPubAdapterConfiguration : BaseAdapterConfiguration(), SdkInitializationListener {

	/**
	 * Kept from initializeNetwork so that the later finish callback can report to it; it is null
	 * until then.
	 */
	private var listenerFads: AdapterInitListener? = null

	private val networkSdkVersion = "5.17.0"

	override fun initializeNetwork(context: Context, extras: Map<String, String>?, listenerFads: AdapterInitListener) {
		this.listenerFads = listenerFads

		// Logging stays off when the settings or their values are not yet available.
		val isLogsEnabled = FadsSettings.instance?.settingsValues?.isLogEnabled ?: false
		// getValue throws when the key is absent, so a missing "adUnitId" is logged and becomes
		// null; a null extras map gives null without an exception.
		val adUnitId = try {
			extras?.getValue("adUnitId")
		} catch (ex: Exception) {
			AdsLogger.log(LogMessages.ADAPTER_CONFIGURATION_ERROR.text + ex.localizedMessage)
			null
		}
		// Without an ad unit id the SDK is never started and the stored listener is never
		// notified.
		if (adUnitId != null) {
			val configuration = SdkConfiguration.Builder(adUnitId, false)
					.withLogLevel(if (isLogsEnabled) MoPubLog.LogLevel.DEBUG else MoPubLog.LogLevel.NONE)
					.withLegitimateInterestAllowed(true)
					.build()
			try {
				MoPub.initializeSdk(context, configuration, this)
			} catch (ex: Exception) {
				AdsLogger.log("Error init %s", adUnitId)
			}
		}
	}

	override fun onInitializationFinished() {
		grantMopubConsent()

		listenerFads?.onInitialized(MoPubAdapterConfiguration::class.java, LogMessages.ADAPTER_CONFIGURATION_OK.text)
	}

	override fun getNetworkSdkVersion(): String {
		return networkSdkVersion
	}

	override fun getBidding(context: Context): String? {
		return null
	}

	companion object {
		fun grantMopubConsent() {
			try {
				val instance = FadsSettings.instance
				if (instance != null) {
					val manager = MoPub.getPersonalInformationManager()
					if (manager != null) {
						if (instance.settingsValues.isFlagSet("fAdsKitSetGDPRisConsented")) {
							manager.grantConsent()
							AdsLogger.log("MoPub grantConsent: ", manager.getPersonalInfoConsentStatus())
						} else {
							manager.revokeConsent()
							AdsLogger.log("MoPub grantConsent: ", manager.getPersonalInfoConsentStatus())
						}
						// A CCPA opt-out revokes consent regardless of the GDPR flag
						if (instance.settingsValues.isFlagSet("isCCPAisOptOut")) {
							manager.revokeConsent()
							AdsLogger.log("MoPub grantConsent: ", manager.getPersonalInfoConsentStatus())
						}
					}
				}
			} catch (ex: Exception) {
				AdsLogger.log("Error init %s", ex.localizedMessage)
			} catch (exNoSuchMethod: NoSuchMethodError) {
				AdsLogger.log("Error init %s", exNoSuchMethod.localizedMessage)
			}
		}
	}
}
