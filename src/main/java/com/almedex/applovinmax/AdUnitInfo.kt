/*
 * Holds one ad unit's ids, placement and test-failure flags; only the setter of adUnitId is
 * synchronized.
 */
package com.almedex.applovinmax

internal class AdUnitInfo {
    @set:Synchronized
    var adUnitId: String = ""
    var networkId: String = ""
    var creativeId: String = ""
    var placement: String = ""
    var testFailToPlay: Boolean = false
    var testFailToShow: Boolean = false
}
