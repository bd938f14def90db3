/*
 * Lists the three ad formats, each paired with a readable label string.
 */
package com.lanbezo.admobmediation

enum class FAdsAdType(val label: String) {
    BANNER("Banner"), INTER("Interstitial"), REWARDED("Rewarded")
}
