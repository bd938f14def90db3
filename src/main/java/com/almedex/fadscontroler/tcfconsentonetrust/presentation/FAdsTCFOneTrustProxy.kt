package com.almedex.fadscontroler.tcfconsentonetrust.presentation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.almedex.fadscontroler.FadsLogger
import com.almedex.fadscontroler.R
import com.almedex.fadscontroler.ScreenOrientationHelper
import com.almedex.fadscontroler.hasNoText
import com.almedex.fadscontroler.hasText
import com.almedex.fadscontroler.onetrust.consent.ConsentSinkProvider
import com.almedex.fadscontroler.tcf.model.ConsentData
import com.almedex.fadscontroler.tcf.model.ConsentDataModel
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

/**
 * Proxy layer for forwarding request to ConsentSink and managing OneTrust related nuances.
 */
class FAdsTCFOneTrustProxy {

    /**
     * Method for forwarding not finished request.
     */
    fun sendConsentWithStatus(consent: Int) {
        // A null sink means nothing is sent and no error is raised; the forward methods below
        // follow the same rule.
        ConsentSinkProvider.getSink()?.send(
            ConsentData(
                consent,
                "TCF_ONETRUST",
                false,
                null,
                null
            )
        )
    }

    /**
     * Method for forwarding user consent accept.
     */
    fun forwardConsentAccept(fAdsTCFConsentData: ConsentData) {
        ConsentSinkProvider.getSink()?.accept(fAdsTCFConsentData)
    }

    /**
     * Method for forwarding user consent reject.
     */
    fun forwardConsentReject(fAdsTCFConsentData: ConsentData) {
        ConsentSinkProvider.getSink()?.reject(fAdsTCFConsentData)
    }

    /**
     * Method for forwarding user consent update.
     */
    fun forwardConsentUpdate(fAdsTCFConsentData: ConsentData) {
        ConsentSinkProvider.getSink()?.update(fAdsTCFConsentData)
    }

    /**
     * Method for forwarding user consent save.
     */
    fun forwardConsentSave(fAdsTCFConsentData: ConsentData) {
        ConsentSinkProvider.getSink()?.save(fAdsTCFConsentData)
    }

    /**
     * Method for building OneTrust SDK params to start OneTrust using settings.
     *
     * @return [OTSdkParams.SdkParamsBuilder] to start OneTrust  with.
     */
    fun buildSdkParams(fAdsTCFDataModel: ConsentDataModel): OTSdkParams.SdkParamsBuilder {
        val sdkParamsBuilder = OTSdkParams.SdkParamsBuilder.newInstance()
        // Codes are set only when hasText is true; otherwise the builder is left without them.
        if (fAdsTCFDataModel.countryCode.hasText()) {
            sdkParamsBuilder.setOTCountryCode(fAdsTCFDataModel.countryCode)
        }
        if (fAdsTCFDataModel.regionCode.hasText()) {
            sdkParamsBuilder.setOTRegionCode(fAdsTCFDataModel.regionCode)
        }
        return sdkParamsBuilder
    }

    /**
     * Method for managing OneTrust SDK logs.
     */
    @Suppress("MagicNumber")
    fun enableOneTrustLogs(fAdsTCFDataModel: ConsentDataModel) {
        // takeIf gives non-null only when logsEnabled is true, giving level 3; anything else gives
        // -1.
        val level = if (fAdsTCFDataModel.logsEnabled.takeIf { it } != null) {
            3
        } else {
            -1
        }
        OTPublishersHeadlessSDK.enableOTSDKLog(level)
    }

    /**
     * Method for resolving the language code for OneTrust.
     *
     * @return language ISO code for OneTrust.
     */
    fun resolveLanguageCode(fAdsTCFDataModel: ConsentDataModel): String {
        // The client language wins and is lowercased, e.g. "DE" gives "de"; otherwise the device
        // language unless isDefaultLanguage, and "en" when neither applies.
        val language = when {
            fAdsTCFDataModel.language.hasNoText().not() -> fAdsTCFDataModel.language.lowercase()
            fAdsTCFDataModel.isDefaultLanguage.not() ->
                ScreenOrientationHelper.instance.getDeviceLanguage() ?: "en"
            else -> "en"
        }
        FadsLogger.logger(
            "FAdsTCFCmpOneTrustSDK: createOnTrustISOCodeLocale: " +
                    "from client: %s, result locale: %s", fAdsTCFDataModel.language, language
        )
        return language
    }

    /**
     * Method for creating callbacks that auto-press the `View all vendors` button.
     *
     * @return vendor list fragment callbacks.
     */
    fun findVendorListViewAndClick() = object : FragmentManager.FragmentLifecycleCallbacks() {
        // Holds the button from the vendor list view; null until that view has been created.
        var viewAllVendors: View? = null
        override fun onFragmentViewCreated(
            fm: FragmentManager,
            f: Fragment,
            v: View,
            savedInstanceState: Bundle?
        ) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState)
            // Only the fragment tagged with the vendor list tag is tracked.
            if (f.tag != OT_ONE_TRUST_VENDOR_LIST_FRAGMENT_TAG) return
            viewAllVendors = v.findViewById(R.id.view_all_vendors)
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            if (f.tag != OT_ONE_TRUST_VENDOR_LIST_FRAGMENT_TAG) return
            viewAllVendors?.let { view ->
                view.post {
                    view.performClick()
                }
            }
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentViewDestroyed(fm, f)
            // The first view destruction of any fragment in this manager unregisters, tagged or
            // not, so later vendor list screens are not auto-clicked.
            fm.unregisterFragmentLifecycleCallbacks(this)
        }
    }

    private companion object {
        /**
         * Tag the vendor list fragment is compared against.
         */
        private const val OT_ONE_TRUST_VENDOR_LIST_FRAGMENT_TAG = "OT_PC"
    }
}
