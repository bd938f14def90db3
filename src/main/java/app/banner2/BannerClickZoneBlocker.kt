/*
 * Adds thin views along the top, bottom, left and right edges of a banner's FrameLayout and
 * reports each touch that starts on one of them through triggerBlockedZoneIsClicked, passing the
 * view's tag. refreshZones walks the four sides. Each side is gated by its own feature flag and
 * sized from FAdsParams, clamped by fAdsBannerSizeConfig. The zone views and last applied sizes
 * are kept between calls, so a side is rebuilt only when its size changes. resetZones clears that
 * state and detaches the views, and the next refreshZones then rebuilds every enabled side.
 */
package app.banner2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.features.FeatureChecker
import app.features.FeatureFlag
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.trySafely
import logging.AppLogger

/**
 * Places views along the edges of the banner layout, sized from the ad params and switched on per side
 * by feature flags, and reports touches on them by their tag.
 * A side's view is only recreated when its configured size differs from the last applied one.
 */
internal class BannerClickZoneBlocker(
    private val fAdsParams: FAdsParams,
    private val featureFlagProvider: FeatureChecker,
    private val triggerBlockedZoneIsClicked: (String) -> Unit
) {
    /**
     * The views currently attached for each side, or null when that side has no zone.
     */
    private var rightZone: View? = null
    private var leftZone: View? = null
    private var topZone: View? = null
    private var bottomZone: View? = null
    /**
     * The size each side was last built with; 0 means none. A side whose configured size is 0 is
     * therefore never built.
     */
    private var lastTopSize: Int = 0
    private var lastBottomSize: Int = 0
    private var lastRightSize: Int = 0
    private var lastLeftSize: Int = 0

    /**
     * Red makes the zones visible on screen; otherwise they are transparent.
     */
    private fun zoneColor() = if (featureFlagProvider.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_IS_NEED_PAINT_OVER_BORDERS)) {
        Color.RED
    } else {
        Color.TRANSPARENT
    }

    private fun createZoneView(
        container: FrameLayout,
        layoutParams: FrameLayout.LayoutParams,
        debugTag: String
    ): View {
        val emptyView = View(container.context).apply {
            // View.setOnClickListener makes the view clickable again, even when given a null
            // listener, so the zone ends up consuming the touches that reach it.
            isClickable = false
            isFocusable = false
            isSelected = false
            isFocusableInTouchMode = false
            setBackgroundColor(zoneColor())
            setOnClickListener(null)
            tag = debugTag
            attachTouchListener(this)
            this.layoutParams = layoutParams
        }
        // Index 1 puts the zone just above the container's first child and below any later
        // children; an empty container gets it at 0.
        if (container.childCount >= 1) {
            AppLogger.log("FAdsBannerClickZoneBlocker addView pos.1")
            container.addView(emptyView, 1)
        } else {
            AppLogger.log("FAdsBannerClickZoneBlocker addView pos.0")
            container.addView(emptyView, 0)
        }
        return emptyView
    }

    /**
     * Caps size at scale, e.g. size 40 with scale 30 gives 30, while size 20 gives 20.
     */
    private fun scaleSize(size: Int, scale: Int): Int {
        return if (size > scale) {
            scale
        } else {
            size
        }
    }

    /**
     * Used for both the left and right zones: full height, with a width capped by
     * fAdsBannerSizeConfig.left.
     */
    private fun createRightLayoutParams(
        context: Context,
        configSize: Int,
        gravity: Int
    ): FrameLayout.LayoutParams {
        val size = FAdsConfigUtils.resolveResourceInt(context, configSize)
        // Scale falls back to 0 when fAdsBannerSizeConfig is null.
        val scaled = scaleSize(size, fAdsParams.fAdsBannerSizeConfig?.left ?: 0)
        return FrameLayout.LayoutParams(scaled, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            this.gravity = gravity
        }
    }

    /**
     * Used for both the top and bottom zones: full width, with a height capped by
     * fAdsBannerSizeConfig.top, or by 0 when that config is null.
     */
    private fun createBottomLayoutParams(
        context: Context,
        configSize: Int,
        gravity: Int
    ): FrameLayout.LayoutParams {
        val size = FAdsConfigUtils.resolveResourceInt(context, configSize)
        val scaled = scaleSize(size, fAdsParams.fAdsBannerSizeConfig?.top ?: 0)
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaled).apply {
            this.gravity = gravity
        }
    }

    /**
     * Zeroing the last sizes means the next refreshZones rebuilds every enabled side, even if its
     * size is unchanged.
     */
    fun resetZones(container: FrameLayout?) {
        trySafely {
            container?.let {
                lastTopSize = 0
                lastBottomSize = 0
                lastRightSize = 0
                lastLeftSize = 0
                removeTopView(it)
                removeBottomView(it)
                removeRightView(it)
                removeLeftView(it)
            }
        }
    }

    /**
     * Each apply call inserts at index 1, so a zone built later sits below the ones built earlier
     * in this pass.
     */
    fun refreshZones(container: FrameLayout?) {
        trySafely {
            container?.let {
                applyTopZone(it)
                applyRightZone(it)
                applyBottomZone(it)
                applyLeftZone(it)
            }
        }
    }

    /**
     * Only drops the references, without touching any container, so later remove calls no longer
     * detach these views.
     */
    fun clearViews() {
        topZone = null
        bottomZone = null
        leftZone = null
        rightZone = null
    }

    private fun removeTopView(container: FrameLayout) {
        topZone?.let { container.removeView(it) }
        topZone = null
    }

    private fun applyTopZone(container: FrameLayout) {
        if (featureFlagProvider.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_TOP_SIZE)) {
            // A size that matches the last applied one leaves the existing view in place, e.g. two
            // refreshes at 12 build the zone once.
            if (lastTopSize != fAdsParams.blockBannerTouchesTopSize) {
                lastTopSize = fAdsParams.blockBannerTouchesTopSize
                // The old view is detached before the new one is added, so a side never holds two
                // zones.
                removeTopView(container)
                topZone = createZoneView(
                    container = container,
                    layoutParams = createBottomLayoutParams(
                        context = container.context,
                        configSize = fAdsParams.blockBannerTouchesTopSize,
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    ),
                    debugTag = "fads_top"
                )
            }
        } else {
            // lastTopSize is cleared here, so re-enabling the flag recreates the zone.
            lastTopSize = 0
            removeTopView(container)
        }
    }

    private fun removeBottomView(container: FrameLayout) {
        bottomZone?.let { container.removeView(it) }
        bottomZone = null
    }

    private fun applyBottomZone(container: FrameLayout) {
        if (featureFlagProvider.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_BOTTOM_SIZE)) {
            if (lastBottomSize != fAdsParams.blockBannerTouchesBottomSize) {
                lastBottomSize = fAdsParams.blockBannerTouchesBottomSize
                removeBottomView(container)
                bottomZone = createZoneView(
                    container = container,
                    layoutParams = createBottomLayoutParams(
                        context = container.context,
                        configSize = fAdsParams.blockBannerTouchesBottomSize,
                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    ),
                    debugTag = "fads_bottom"
                )
            }
        } else {
            // Clearing the size means re-enabling the flag rebuilds the bottom zone.
            lastBottomSize = 0
            removeBottomView(container)
        }
    }

    private fun removeLeftView(container: FrameLayout) {
        leftZone?.let { container.removeView(it) }
        leftZone = null
    }

    private fun applyLeftZone(container: FrameLayout) {
        if (featureFlagProvider.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_LEFT_SIZE)) {
            if (lastLeftSize != fAdsParams.blockBannerTouchesLeftSize) {
                lastLeftSize = fAdsParams.blockBannerTouchesLeftSize
                removeLeftView(container)
                leftZone = createZoneView(
                    container = container,
                    layoutParams = createRightLayoutParams(
                        context = container.context,
                        configSize = fAdsParams.blockBannerTouchesLeftSize,
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    ),
                    debugTag = "fads_left"
                )
            }
        } else {
            lastLeftSize = 0
            removeLeftView(container)
        }
    }

    private fun removeRightView(container: FrameLayout) {
        rightZone?.let { container.removeView(it) }
        rightZone = null
    }

    private fun applyRightZone(container: FrameLayout) {
        if (featureFlagProvider.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_RIGHT_SIZE)) {
            if (lastRightSize != fAdsParams.blockBannerTouchesRightSize) {
                lastRightSize = fAdsParams.blockBannerTouchesRightSize
                removeRightView(container)
                rightZone = createZoneView(
                    container = container,
                    layoutParams = createRightLayoutParams(
                        context = container.context,
                        configSize = fAdsParams.blockBannerTouchesRightSize,
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    ),
                    debugTag = "fads_right"
                )
            }
        } else {
            lastRightSize = 0
            removeRightView(container)
        }
    }

    fun isBlockerZoneTag(tag: Any?): Boolean {
        // A null tag becomes the text "null", which matches none of the names; the comparison
        // ignores case.
        val tagText = tag.toString()
        return tagText.equals("fads_left", ignoreCase = true) ||
                tagText.equals("fads_right", ignoreCase = true) ||
                tagText.equals("fads_top", ignoreCase = true) ||
                tagText.equals("fads_bottom", ignoreCase = true)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachTouchListener(view: View) {
        // Only ACTION_DOWN is reported, so each gesture triggers one callback. Returning false
        // lets the view's own touch handling run afterwards.
        view.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                triggerBlockedZoneIsClicked(view.tag.toString())
            }
            false
        }
    }
}
