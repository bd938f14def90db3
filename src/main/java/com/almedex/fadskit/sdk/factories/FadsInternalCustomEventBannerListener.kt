/*
 * Declares a banner listener that, beyond the custom event banner callbacks, can be given an
 * ObservableManager through setServiceLocator.
 */
package com.almedex.fadskit.sdk.factories

import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner
import com.almedex.fadskit.sdk.common.ObservableManager

interface FadsInternalCustomEventBannerListener: FadsCustomEventBanner.CustomEventBannerListener {
    fun setServiceLocator(serviceLocator: ObservableManager)
}
