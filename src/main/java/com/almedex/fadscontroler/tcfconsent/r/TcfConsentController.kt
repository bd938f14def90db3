package com.almedex.fadscontroler.tcfconsent.r

import android.app.Activity
import com.almedex.fadscontroler.tcfconsent.ConsentStarter
import com.almedex.fadscontroler.tcfconsent.DismissListener
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Updates the consent information and shows the TCF consent form in the given activity when one
 * is available; the activity is told to dismiss once the form is closed, not needed, or failed.
 */
class TcfConsentController(private val activity: Activity) {

    fun start() {
        val information = ConsentStarter.consentInformation ?: return dismiss()
        information.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            if (information.isConsentFormAvailable) {
                UserMessagingPlatform.loadConsentForm(activity, { form ->
                    form.show(activity) { dismiss() }
                }, { dismiss() })
            } else {
                dismiss()
            }
        }, { dismiss() })
    }

    private fun dismiss() {
        (activity as? DismissListener)?.dismissOnUiThread()
    }
}
