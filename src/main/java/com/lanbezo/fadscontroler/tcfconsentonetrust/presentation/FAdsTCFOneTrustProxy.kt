/*
 * Supports the OneTrust headless SDK setup. It sets the SDK log level, builds SDK parameters and a
 * locale from a TcfDataModel, and relays consent results to the delegate held by
 * AdsConsentManager. findVendorListViewAndClick returns fragment callbacks that the caller must
 * register. Those callbacks find view_all_vendors inside the fragment tagged "OT_PC" and click it
 * on each resume. They unregister themselves when any fragment's view is destroyed. The relay
 * methods each call one delegate method: update to onConsentGranted, delete to onConsentReset,
 * send to onConsentDenied and save to onConsentDismissed. Each relay does nothing when no delegate
 * is set.
 */
package com.lanbezo.fadscontroler.tcfconsentonetrust.presentation

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.consent6.AdsConsentManager

import ads.tcf.TcfConsentData
import ads.tcf.TcfDataModel

import com.lanbezo.fadscontroler.AdvertisingIdProvider
import com.lanbezo.fadscontroler.FadsLogger
import com.lanbezo.fadscontroler.R
import com.lanbezo.fadscontroler.isBlankOrEmpty
import com.lanbezo.fadscontroler.isNotNullOrBlank
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

internal class FAdsTCFOneTrustProxy {
    fun findVendorListViewAndClick(): FragmentManager.FragmentLifecycleCallbacks {
        return object : FragmentManager.FragmentLifecycleCallbacks() {
            /**
             * Holds the view found in onFragmentViewCreated until onFragmentResumed uses it.
             */
            var viewAllVendors: View? = null

            override fun onFragmentViewCreated(
                fm: FragmentManager,
                f: Fragment,
                v: View,
                savedInstanceState: Bundle?
            ) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState)
                if (f.tag == "OT_PC") {
                    viewAllVendors = v.findViewById(R.id.view_all_vendors)
                }
            }

            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                super.onFragmentResumed(fm, f)
                if (f.tag == "OT_PC") {
                    // Posting delays the click until after the resume dispatch has finished. If
                    // the view was not found, the safe call skips the click.
                    viewAllVendors?.let { view ->
                        view.post {
                            view.performClick()
                        }
                    }
                }
            }

            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                super.onFragmentViewDestroyed(fm, f)
                // Fires for the first fragment view destroyed under this manager, whatever its
                // tag, and the callbacks stop receiving events after that.
                fm.unregisterFragmentLifecycleCallbacks(this)
            }
        }
    }

    fun configureSdkLogging(fAdsTCFDataModel: TcfDataModel) {
        /*
        * Enabling the logs on the test mode
        * */
        val logLevel =
            if (fAdsTCFDataModel.isTestModeEnabled == true) 3 else -1
        // Test mode true gives level 3; false or null gives -1.
        OTPublishersHeadlessSDK.enableOTSDKLog(logLevel)
    }

    fun buildSdkParams(
        fAdsTCFDataModel: TcfDataModel
   ): OTSdkParams.SdkParamsBuilder {
        // Country and region codes are set only when they are neither null nor blank. The builder
        // is returned unbuilt, so the caller can add more before building.
        val sdkParamsBuilder = OTSdkParams.SdkParamsBuilder.newInstance()

        // Setting up the country code and region code
        if (fAdsTCFDataModel.oneTrustCountryCode.isNotNullOrBlank()) {
            sdkParamsBuilder.setOTCountryCode(fAdsTCFDataModel.oneTrustCountryCode)
        }

        if (fAdsTCFDataModel.oneTrustRegionCode.isNotNullOrBlank()) {
            sdkParamsBuilder.setOTRegionCode(fAdsTCFDataModel.oneTrustRegionCode)
        }
        return sdkParamsBuilder
    }

    fun createOnTrustLocale(fAdsTCFDataModel: TcfDataModel): String {
       // Example: a blank client language with force-en false and a device code of "de" gives
       // "de". A client language of "FR" gives "fr". Force-en only matters when the client
       // language is blank, and a null device code falls back to "en".
       val resultLocale = if (fAdsTCFDataModel.oneTrustLanguage.isBlankOrEmpty()) {
            if(fAdsTCFDataModel.oneTrustFAdsForceEnLocale) "en" else AdvertisingIdProvider.getLanguageCodeISOFormat() ?: "en"
        } else {
            fAdsTCFDataModel.oneTrustLanguage.lowercase()
        }

        FadsLogger.writeLog(
            "FAdsTCFCmpOneTrustSDK: createOnTrustISOCodeLocale: from client: %s, result locale: %s",
            fAdsTCFDataModel.oneTrustLanguage,
            resultLocale
        )
        return resultLocale

    }

    /*
    * Reports an error code to the consent delegate
    * */
    fun reportErrorCode(errorCode: Int) {
        // Only the error code, the "TCF_ONETRUST" string and false are filled in; the last two
        // fields are null.
        val fAdsTCFConsentData = TcfConsentData(
            errorCode,
            "TCF_ONETRUST",
            false,
            null,
            null
        )

        // Errors go out through onConsentLoaded, not a separate error callback, and are dropped
        // when no delegate is set.
        AdsConsentManager.getConsentDelegate()?.onConsentLoaded(fAdsTCFConsentData)
    }

    fun updateConsentData(fAdsTCFConsentData: TcfConsentData) {
        AdsConsentManager.getConsentDelegate()?.onConsentGranted(fAdsTCFConsentData)
    }

    fun deleteConsentData(fAdsTCFConsentData: TcfConsentData) {
        AdsConsentManager.getConsentDelegate()?.onConsentReset(fAdsTCFConsentData)
    }

    fun sendConsentData(fAdsTCFConsentData: TcfConsentData) {
        AdsConsentManager.getConsentDelegate()?.onConsentDenied(fAdsTCFConsentData)
    }

    fun saveConsentData(fAdsTCFConsentData: TcfConsentData) {
        AdsConsentManager.getConsentDelegate()?.onConsentDismissed(fAdsTCFConsentData)
    }
}
