/*
 * Declares lookups of banner request and show times, accepting a null network name.
 */
package com.lanbezo.admobmediation.banner

interface FAdsBannerDelaysProvider {
    fun getTimeForRequest(networkName: String?): Long
    fun getTimeToShow(networkName: String?): Long
}
