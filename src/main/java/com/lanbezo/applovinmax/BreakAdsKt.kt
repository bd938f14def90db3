/*
 * Both checks ignore their arguments; neither invokes the passed function.
 */
package com.lanbezo.applovinmax

fun checkBreakCallback(listener: FAdsRewardedAd, function: () -> Unit) {
}

fun checkBreakAction(listener: FAdsRewardedAd, function: () -> Unit) {
}
