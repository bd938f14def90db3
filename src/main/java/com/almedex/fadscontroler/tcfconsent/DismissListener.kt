package com.almedex.fadscontroler.tcfconsent

/**
 * The TCF consent screen, told that the consent form is done.
 */
interface DismissListener {

    fun dismissOnUiThread()
}
