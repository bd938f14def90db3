/*
 * Hosts one network's banner in a FrameLayout that fills its parent until setAdSize swaps in the
 * fixed width and height of a FadsBannerSize. Mutable fields carry per-banner metadata: line item,
 * creative id and revenue string. The id and active flag are atomic holders.
 */
package com.almedex.fadskit.sdk.banner

import android.content.Context
import android.widget.FrameLayout
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

@Suppress("ViewConstructor")
class BannerView(context: Context) : FrameLayout(context) {

    var networkModelLineItem: LineItemNetworksModel? = null
    /**
     * -1 is the value before any id is assigned.
     */
    val bannerId: AtomicInteger = AtomicInteger(-1)
    val isActiveBanner = AtomicBoolean(false)
    var creativeId: String? = null
    var realRevenueFromNetwork: String? = null

    internal var bannerSize: FadsBannerSize? = null

    init {
        clipToPadding = false
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * The layout params are reassigned on every call, even when the size is unchanged, so a repeat
     * call still resets them.
     */
    fun setAdSize(size: FadsBannerSize) {
        if (bannerSize != size) {
            bannerSize = size
        }

        bannerSize?.let {
            layoutParams = LayoutParams(it.bannerWidth, it.bannerHeight)
        }
    }

    /**
     * Any exception from setLayerType is logged and swallowed, leaving the previous layer type in
     * place.
     */
    fun setUpBannerLayerType(hardwareAcceleration: Boolean) {
        try {
            if (hardwareAcceleration) {
                setLayerType(LAYER_TYPE_HARDWARE, null)
            } else {
                setLayerType(LAYER_TYPE_NONE, null)
            }
        } catch (ex: Exception) {
            LogManager.log(
                LogMessages.BANNER_LAYER_TYPE.text,
                ex.localizedMessage
            )
        }
    }

    interface FadsAdSizeInt {
        companion object {
            /**
             * Equal to the value of LayoutParams.MATCH_PARENT.
             */
            const val MATCH_VIEW_INT = -1
            const val HEIGHT_50_INT = 50
            const val HEIGHT_90_INT = 90
            const val HEIGHT_250_INT = 250
            const val HEIGHT_280_INT = 280
        }
    }
}
