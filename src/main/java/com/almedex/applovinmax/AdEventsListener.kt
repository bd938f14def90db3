/*
 * Declares callbacks for ad request, show and error, each receiving a parameter map.
 */
package com.almedex.applovinmax

import java.util.HashMap

internal interface AdEventsListener {
    fun onAdRequest(params: HashMap<String, String>)
    fun onAdShow(params: HashMap<String, String>)
    fun onAdError(params: HashMap<String, String>)
}
