/*
 * A FrameLayout that hosts banner ad views and can swallow taps landing inside configured
 * rectangles. On every ACTION_DOWN it first passes the point to the background-time and expanded
 * use cases, then tests it against the blocked rectangles, resolved against the measured size. A
 * hit on a rectangle for the current network, or for "all", intercepts the gesture and reports
 * that rectangle's click target. With the BLOCK_BANNER_TOUCH_SIZE flag on, adding children uses
 * fixed indices and the bulk removals keep children tagged with a fads side. The setUp methods
 * must run before touches arrive, or these checks do nothing.
 */
package com.almedex.applovinmax.banner.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import blocking.BlockedRectangle
import com.almedex.applovinmax.trySafely
import expanded.FAdsBannerExpandedUseCase
import featureflag.FeatureFlag
import featureflag.FeatureFlagProvider
import logging.FAdsLogger
import unnamed.BackgroundTimeTrackingUseCase
import java.util.concurrent.CopyOnWriteArrayList

class FAdsCustomBannerViewGroup : FrameLayout {
    private var expandedUseCase: FAdsBannerExpandedUseCase? = null
    private var backgroundTimeTrackingUseCase: BackgroundTimeTrackingUseCase? = null
    /**
     * Starts empty, and the setter may replace it with null; either way no touch is blocked.
     */
    private var blockedRectangles: CopyOnWriteArrayList<BlockedRectangle>? = CopyOnWriteArrayList()
    private var blockedNetwork: String? = null
    private var blockedClickCallback: ((target: String) -> Unit)? = null
    /**
     * Only the first constructor sets this, so a view inflated from XML keeps it null, every flag
     * check reads false and the plain add and remove paths run.
     */
    private var featureFlagProvider: FeatureFlagProvider? = null

    constructor(context: Context, featureFlagProvider: FeatureFlagProvider) : super(context) {
        this.featureFlagProvider = featureFlagProvider
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun addView(child: View?) {
        trySafely {
            if (featureFlagProvider?.isEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_SIZE) == true) {
                // With the flag on, a child arriving when one already exists goes to index 1, so
                // the first child stays at index 0: children [A, B] plus C gives [A, C, B].
                if (childCount >= 1) {
                    FAdsLogger.log("FAdsCustomBannerViewGroup:  addView, case v1 protection pos.1")
                    super.addView(child, 1)
                } else {
                    FAdsLogger.log("FAdsCustomBannerViewGroup:  addView, case v1 protection pos.0")
                    super.addView(child, 0)
                }
            } else {
                FAdsLogger.log("FAdsCustomBannerViewGroup:  addView")
                super.addView(child)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only the down event is inspected. Returning true there hands the rest of the gesture to
        // this view's own onTouchEvent, so children never see the tap; moves and ups of a
        // passed-through gesture return false.
        return if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // Both use cases get every down before the block check, whether or not it is blocked.
            backgroundTimeTrackingUseCase?.onTouchDown(ev.x, ev.y)
            expandedUseCase?.onTouchDown(ev.x, ev.y)
            val isBlocked = isBlockedTouch(ev.x, ev.y)
            isBlocked
        } else {
            false
        }
    }

    override fun removeAllViews() {
        trySafely {
            if (featureFlagProvider?.isEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_SIZE) == true) {
                FAdsLogger.log("FAdsCustomBannerViewGroup:  removeAllViews, case v1 protection")
                // Tagged side views stay attached while the rest are removed.
                removeNonBlockedViews()
            } else {
                FAdsLogger.log("FAdsCustomBannerViewGroup:  removeAllViews")
                super.removeAllViews()
            }
        }
    }

    override fun removeAllViewsInLayout() {
        trySafely {
            if (featureFlagProvider?.isEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_SIZE) == true) {
                FAdsLogger.log("FAdsCustomBannerViewGroup:  removeAllViewsInLayout, case v1 protection")
                removeNonBlockedViews()
            } else {
                FAdsLogger.log("FAdsCustomBannerViewGroup:  removeAllViewsInLayout")
                super.removeAllViewsInLayout()
            }
        }
    }

    override fun removeView(view: View?) {
        super.removeView(view)
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
    }

    // Removes every child except the blocking overlay views tagged with a fads side.
    private fun removeNonBlockedViews() {
        (0 until childCount)
            .map { getChildAt(it) }
            .forEach { if (!isBlockedTag(it.tag)) removeView(it) }
    }

    private fun isBlockedTag(tag: Any?): Boolean {
        // A null tag becomes "null", which matches none of the four names, so untagged children
        // count as removable.
        val value = tag.toString()
        return value.equals("fads_left", ignoreCase = true) ||
                value.equals("fads_right", ignoreCase = true) ||
                value.equals("fads_top", ignoreCase = true) ||
                value.equals("fads_bottom", ignoreCase = true)
    }

    fun setUpListOfBlockedRectangleCoordinates(blockedRectangles: CopyOnWriteArrayList<BlockedRectangle>?) {
        // The list is stored as given, not copied.
        this.blockedRectangles = blockedRectangles
    }

    fun setUpCallbackToDeterminateIfClickIsBlocked(callback: ((target: String) -> Unit)?) {
        this.blockedClickCallback = callback
    }

    fun setUpFAdsBackgroundTimeTrackingUseCase(fAdsBackgroundTimeTrackingUseCase: BackgroundTimeTrackingUseCase) {
        this.backgroundTimeTrackingUseCase = fAdsBackgroundTimeTrackingUseCase
    }

    fun setUpBlockedNetwork(network: String) {
        this.blockedNetwork = network
    }

    fun setUpExpandedUseCase(fAdsBannerExpandedUseCase: FAdsBannerExpandedUseCase) {
        this.expandedUseCase = fAdsBannerExpandedUseCase
    }

    private fun isBlockedTouch(x: Float, y: Float): Boolean {
        val rectangles = blockedRectangles
        if (!rectangles.isNullOrEmpty()) {
            rectangles.forEach { rectangle ->
                val xPosition1 = if (rectangle.startX().side().equals("right", true)) {
                    measuredWidth - rectangle.startX().value()
                } else {
                    rectangle.startX().value()
                }
                val xPosition2 = if (rectangle.endX().side().equals("right", true)) {
                    measuredWidth - rectangle.endX().value()
                } else {
                    rectangle.endX().value()
                }

                // In the same way, "bottom" counts from the bottom edge and any other side from
                // the top.
                val yPosition1 = if (rectangle.startY().side().equals("bottom", true)) {
                    measuredHeight - rectangle.startY().value()
                } else {
                    rectangle.startY().value()
                }

                val yPosition2 = if (rectangle.endY().side().equals("bottom", true)) {
                    measuredHeight - rectangle.endY().value()
                } else {
                    rectangle.endY().value()
                }
                // Taking min and max lets the two edges come in either order, and both bounds are
                // inclusive.
                val minX = minOf(xPosition1, xPosition2)
                val maxX = maxOf(xPosition1, xPosition2)
                val minY = minOf(yPosition1, yPosition2)
                val maxY = maxOf(yPosition1, yPosition2)

                if ((x.isWithinHorizontalRange(minX, maxX) && y.isWithinVerticalRange(minY, maxY))
                ) {
                    // A point inside a rectangle blocks only if that rectangle lists the current
                    // network or "all"; otherwise later rectangles are still checked. The first
                    // match fires the callback with its target and ends the search.
                    if (rectangle.networks().contains(blockedNetwork) || rectangle.networks().contains(
                            "all")
                    ) {
                        blockedClickCallback?.invoke(rectangle.clickTarget())
                        FAdsLogger.logFormatted(
                            "FAdsCustomBannerViewGroup: ",
                            "click is blocked %s %s",
                            x, y
                        )
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun Float.isWithinHorizontalRange(x0: Float, x1: Float): Boolean {
        return x0 <= this && this <= x1
    }

    private fun Float.isWithinVerticalRange(y0: Float, y1: Float): Boolean {
        return y0 <= this && this <= y1
    }
}
