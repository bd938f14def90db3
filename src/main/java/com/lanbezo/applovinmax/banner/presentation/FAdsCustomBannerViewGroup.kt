/*
 * Hosts a banner in a FrameLayout and looks at each finger-down. It reports the touch point to an
 * optional time tracker and an optional expanded-banner handler, then decides whether to take the
 * gesture away from the children. A gesture is taken when the point falls inside a configured
 * rectangle whose network list names the configured network or "all". That rectangle's identity
 * then goes to the blocked-click callback. When BLOCK_BANNER_TOUCH_SIZE is on, single-argument
 * addView inserts at index 0 or 1, and the remove-all methods keep children tagged fads_left,
 * fads_right, fads_top or fads_bottom. Only the two-argument constructor sets the feature checker,
 * so the XML constructors always take the plain paths.
 */
package com.lanbezo.applovinmax.banner.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.ads.BannerExpandedUseCase
import app.banner2.BannerTouchRect
import app.features.FeatureChecker
import app.features.FeatureFlag
import logging.AppLogger
import ads.reporting.TimeTracker
import com.lanbezo.applovinmax.trySafely
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min

class FAdsCustomBannerViewGroup : FrameLayout {

    private var blockedClickCallback: ((banner2Name: String) -> Unit)? = null
    private var backgroundTimeTrackingUseCase: TimeTracker? = null
    private var expandedUseCase: BannerExpandedUseCase? = null
    private var blockedNetwork: String? = null
    private var featureFlagProvider: FeatureChecker? = null

    /**
     * Starts empty, so no touch is blocked until rectangles are supplied; a null list set later is
     * handled the same way by isClickBlocked.
     */
    private var blockedRectangles: CopyOnWriteArrayList<BannerTouchRect>? = CopyOnWriteArrayList()

    constructor(context: Context, featureFlagProvider: FeatureChecker) : super(context) {
        this.featureFlagProvider = featureFlagProvider
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(
        context, attrs, style)


    override fun addView(child: View?) {
        trySafely {
            val featureFlagProvider = featureFlagProvider
            when {
                // With the feature on, a new child goes to index 1 when any child exists,
                // otherwise to 0. For example, with three children a fourth lands at position 1,
                // so the children that were at indexes 1 and 2 stay after it in drawing and touch
                // order.
                featureFlagProvider?.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_SIZE) == true -> {
                    if (childCount >= 1) {
                        AppLogger.log("FAdsCustomBannerViewGroup:  addView, case v1 protection pos.1")
                        super.addView(child, 1)
                    }
                    else {
                        AppLogger.log("FAdsCustomBannerViewGroup:  addView, case v1 protection pos.0")
                        super.addView(child, 0)
                    }
                }
                else -> {
                    AppLogger.log("FAdsCustomBannerViewGroup:  addView")
                    super.addView(child)
                }
            }
        }

    }

    /**
     * Only ACTION_DOWN is inspected, with coordinates relative to this view. Returning true
     * intercepts the gesture, so the rest of it goes to this view's own onTouchEvent instead of
     * the banner children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                backgroundTimeTrackingUseCase?.recordTouch(ev.x, ev.y)
                expandedUseCase?.onTouch(ev.x, ev.y)
                isClickBlocked(ev.x, ev.y)
            }
            else -> false
        }
    }

    override fun removeAllViews() {
        trySafely {
            val featureFlagProvider = featureFlagProvider
            // A null checker yields null here, which falls to the else branch just as false does.
            when ( featureFlagProvider?.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_SIZE)) {
                /**
                 * Remove all view that not contains fads's tag
                 */
                true -> {
                    AppLogger.log("FAdsCustomBannerViewGroup:  removeAllViews, case v1 protection")
                    removeUnblockedViews()
                }
                else -> {
                    AppLogger.log("FAdsCustomBannerViewGroup:  removeAllViews")
                    super.removeAllViews()
                }
            }
        }

    }

    override fun removeAllViewsInLayout() {
        trySafely {
            val featureFlagProvider = featureFlagProvider
            when ( featureFlagProvider?.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_SIZE)) {
                true -> {
                    AppLogger.log("FAdsCustomBannerViewGroup:  removeAllViewsInLayout, case v1 protection")
                    removeUnblockedViews()
                }
                else -> {
                    AppLogger.log("FAdsCustomBannerViewGroup:  removeAllViewsInLayout")
                    super.removeAllViewsInLayout()
                }
            }
        }

    }

    /**
     * Passes straight to the framework; removeUnblockedViews goes through here, so single removals
     * are never filtered by tag.
     */
    override fun removeView(view: View?) {
        super.removeView(view)
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
    }

    /**
     * Set up network values for disable click on blocked rectangles
     */
    fun setUpBlockedNetwork(network: String) {
        blockedNetwork = network
    }

    /**
     * Set up callback to determinate if action blocked
     */
    fun setUpCallbackToDeterminateIfClickIsBlocked(callback: ((String) -> Unit)?) {
        blockedClickCallback = callback
    }

    /**
     * Setup for time tracking use case
     */
    fun setUpFAdsBackgroundTimeTrackingUseCase(fAdsBackgroundTimeTrackingUseCase: TimeTracker) {
        backgroundTimeTrackingUseCase = fAdsBackgroundTimeTrackingUseCase
    }

    /**
     * Setup for expanded use case
     */
    fun setUpExpandedUseCase(fAdsBannerExpandedUseCase: BannerExpandedUseCase) {
        expandedUseCase = fAdsBannerExpandedUseCase
    }

    /**
     * Setup for configure rectangle coordinates for blocked click
     */
    fun setUpListOfBlockedRectangleCoordinates(rectangles: CopyOnWriteArrayList<BannerTouchRect>?) {
        blockedRectangles = rectangles
    }

    private fun removeUnblockedViews() {
        // Children are copied into a list first, because removing while looping by index would
        // shift later children down and skip some.
        val viewsToRemove = (0 until childCount).map { getChildAt(it) }
        viewsToRemove.forEach { view ->
            when {
                hasFadsTag(view.tag) -> { /* fads banner`s view => cannot remove; do nothing */
                }

                else -> removeView(view)
            }
        }
    }

    /**
     * Rectangles are checked in list order and the first match wins: the callback fires once and
     * the method returns early. With no match, or no rectangles, the result is false.
     */
    private fun isClickBlocked(x: Float, y: Float): Boolean {
        if (blockedRectangles.isNullOrEmpty().not()) {
            blockedRectangles?.map {
                // Each horizontal edge is an offset from one side: "right" measures from the right
                // edge and anything else from the left. For example, with measuredWidth 320, right
                // 20 and left 10 give x1 300 and x2 10.
                val x1: Float = when (it.paddingHorz1.padding.equals("right", ignoreCase = true)) {
                    true -> measuredWidth - it.paddingHorz1.value.toFloat()
                    else -> it.paddingHorz1.value.toFloat()
                }
                val x2: Float = when (it.paddingHorz2.padding.equals("right", ignoreCase = true)) {
                    true -> measuredWidth - it.paddingHorz2.value.toFloat()
                    else -> it.paddingHorz2.value.toFloat()
                }
                // Vertical edges follow the same rule, with "bottom" measured up from the bottom
                // edge and anything else from the top.
                val y1: Float = when (it.paddingVert1.padding.equals("bottom", ignoreCase = true)) {
                    true -> measuredHeight - it.paddingVert1.value.toFloat()
                    else -> it.paddingVert1.value.toFloat()
                }
                val y2: Float = when (it.paddingVert2.padding.equals("bottom", ignoreCase = true)) {
                    true -> measuredHeight - it.paddingVert2.value.toFloat()
                    else -> it.paddingVert2.value.toFloat()
                }
                // Ordering each pair lets the two edges be given either way round; the earlier
                // example becomes 10..300.
                val finalX1 = min(x1, x2)
                val finalX2 = max(x1, x2)
                val finalY1 = min(y1, y2)
                val finalY2 = max(y1, y2)
                // Both range tests are inclusive, so a touch exactly on an edge counts as inside.
                if (isInHorizontalRange(x, finalX1, finalX2) && isInVerticalRange(
                        y,
                        finalY1,
                        finalY2
                    ) && (it.networks.any { it == blockedNetwork } == true || it.networks
                        .contains("all"))
                ) {
                    blockedClickCallback?.invoke(it.identity)
                    AppLogger.log("FAdsCustomBannerViewGroup: ", "click is blocked %s %s", x, y)
                    return true
                }
            }
        }
        return false
    }

    private fun hasFadsTag(tag: Any?): Boolean {
        // A null tag becomes the text "null", which matches none of the names, so untagged
        // children are removed.
        val tagString = tag.toString()
        return tagString.equals("fads_left", ignoreCase = true) || tagString.equals("fads_right", ignoreCase = true) ||
                tagString.equals("fads_top", ignoreCase = true) || tagString.equals("fads_bottom", ignoreCase = true)
    }

    private fun isInHorizontalRange(x: Float, finalX1: Float, finalX2: Float) =
        x in finalX1..finalX2

    private fun isInVerticalRange(x: Float, finalY1: Float, finalY2: Float) =
        x in finalY1..finalY2
}
