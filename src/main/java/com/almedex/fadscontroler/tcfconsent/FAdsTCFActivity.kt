/*
 * Shows a portrait-only TCF consent screen that Back cannot close. On creation it initializes
 * ConsentStarter with itself, gives ConsentManager a callback that finishes this activity, and
 * attaches a TcfConsentController; onDestroy clears ConsentManager and releases ConsentStarter.
 */
package com.almedex.fadscontroler.tcfconsent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.almedex.fadscontroler.R
import com.almedex.fadscontroler.tcfconsent.r.TcfConsentController

class FAdsTCFActivity : Activity(), DismissListener {

    private val finishAction: () -> Unit = {
        this@FAdsTCFActivity.finish()
    }

    /**
     * Super is never called, so Back only prints to standard output.
     */
    override fun onBackPressed() {
        print("onBackPressed FAdsTCFActivity is blocked")
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.tcf_consent_activity)
        ConsentStarter.init(this)
        with(ConsentManager) {
            setFinishAction(finishAction)
            attach(TcfConsentController(this@FAdsTCFActivity))
        }
    }

    override fun onDestroy() {
        ConsentManager.clear()
        ConsentStarter.release()
        super.onDestroy()
    }

    /**
     * Posting keeps ConsentManager.clear on the UI thread whichever thread calls this.
     */
    override fun dismissOnUiThread() {
        runOnUiThread { dismissConsent() }
    }

    private fun dismissConsent() {
        ConsentManager.clear()
    }
}
