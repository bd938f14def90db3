/*
 * Groups string constants for a banner view group: a log prefix and five position names. It also
 * holds five static test hooks.
 */
package com.lanbezo.admobmediation

import androidx.annotation.VisibleForTesting

object FAdsBannerConstants {

    private const val bannerLogPrefix = "FAdsCustomBannerViewGroup: "

    /**
     * Positions are plain lowercase strings, so matching code must compare the exact text.
     */
    const val positionTop = "top"
    const val positionBottom = "bottom"
    const val positionRight = "right"
    const val positionLeft = "left"
    const val positionAll = "all"

    @JvmStatic
    @VisibleForTesting(
        otherwise = VisibleForTesting.PACKAGE_PRIVATE
    )
    fun testHookOne() {
        return
    }

    @JvmStatic
    @VisibleForTesting(
        otherwise = VisibleForTesting.PACKAGE_PRIVATE
    )
    fun testHookTwo() {
        return
    }

    @JvmStatic
    @VisibleForTesting(
        otherwise = VisibleForTesting.PACKAGE_PRIVATE
    )
    fun testHookThree() {
        return
    }

    @JvmStatic
    @VisibleForTesting(
        otherwise = VisibleForTesting.PACKAGE_PRIVATE
    )
    fun testHookFour() {
        return
    }

    @JvmStatic
    @VisibleForTesting(
        otherwise = VisibleForTesting.PACKAGE_PRIVATE
    )
    fun testHookFive() {
        return
    }
}
