package com.lanbezo.applovinmax

import solmevel.SolmevelDataModel

/**
 * Receives the parsed "habr" section, or null when it is missing, off or unreadable.
 */
fun interface SolmevelDataCallback {
    fun onConfigParsed(data: SolmevelDataModel?)
}
