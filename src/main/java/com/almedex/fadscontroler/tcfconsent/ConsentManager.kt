package com.almedex.fadscontroler.tcfconsent

import com.almedex.fadscontroler.tcfconsent.r.TcfConsentController

/**
 * Runs the attached consent controller and, once it is cleared, the screen's finish action (once).
 */
internal object ConsentManager {

    private var finishAction: (() -> Unit)? = null
    private var controller: TcfConsentController? = null

    fun setFinishAction(action: () -> Unit) {
        finishAction = action
    }

    fun attach(controller: TcfConsentController) {
        this.controller = controller
        controller.start()
    }

    fun clear() {
        controller = null
        val action = finishAction
        finishAction = null
        action?.invoke()
    }
}
