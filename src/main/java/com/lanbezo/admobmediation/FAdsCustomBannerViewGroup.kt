/*
 * Banner container that takes a touch away from its child views when the touch starts inside a
 * blocked zone for the current network. On each down event it first reports the position to the
 * background tracker, then checks the zones. A hit on a matching zone fires the side callback and
 * intercepts the gesture. Zones, network, callback and tracker are all set through the setUp
 * methods; the zone list is copy-on-write so iterating it tolerates concurrent edits.
 */
package com.lanbezo.admobmediation

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min

class FAdsCustomBannerViewGroup : FrameLayout {

    private var blockedClickCallback: ((side: String) -> Unit)? = null
    /**
     * Null or empty disables blocking; an empty list is the default.
     */
    private var blockedRectangles: CopyOnWriteArrayList<FAdsBannerBlockedZonesHolder>? = CopyOnWriteArrayList()
    private var backgroundTimeTrackingUseCase: FAdsBackgroundTracker? = null
    /**
     * Until this is set, only zones whose list contains "all" can match.
     */
    private var blockedNetwork: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    private fun isWithinHorizontal(value: Float, a: Float, b: Float): Boolean =
        a <= value && value <= b

    private fun isWithinVertical(value: Float, c: Float, d: Float): Boolean =
        c <= value && value <= d

    /**
     * Stops at the first zone that contains the point and applies to the current network, so the
     * callback fires at most once per touch. Zone edges are inclusive.
     */
    private fun isClickBlocked(x: Float, y: Float): Boolean {
        val rectangles = blockedRectangles
        if (!rectangles.isNullOrEmpty()) {
            rectangles.forEach { rectangle ->

                // Lines with side "right"/"bottom" are measured from the opposite edge of the view
                val x1 = if (rectangle.horz1Line.paddingSide.equals("right", ignoreCase = true)) {
                    // Uses the measured size, so before the first measure pass a "right" or
                    // "bottom" line resolves against 0 and becomes negative.
                    measuredWidth.toFloat() - rectangle.horz1Line.padding
                } else {
                    rectangle.horz1Line.padding
                }
                val x2 = if (rectangle.horz2Line.paddingSide.equals("right", ignoreCase = true)) {
                    measuredWidth.toFloat() - rectangle.horz2Line.padding
                } else {
                    rectangle.horz2Line.padding
                }

                val y1 = if (rectangle.vert1Line.paddingSide.equals("bottom", ignoreCase = true)) {
                    measuredHeight.toFloat() - rectangle.vert1Line.padding
                } else {
                    rectangle.vert1Line.padding
                }
                val y2 = if (rectangle.vert2Line.paddingSide.equals("bottom", ignoreCase = true)) {
                    measuredHeight.toFloat() - rectangle.vert2Line.padding
                } else {
                    rectangle.vert2Line.padding
                }

                // Sorting the ends lets the two lines of a pair come in either order. Example:
                // width 320, with horz1 left 20 and horz2 right 20, gives x1 20 and x2 300, so x
                // must lie in [20, 300]. Swapping the two lines gives the same range.
                val minX = min(x1, x2)
                val maxX = max(x1, x2)
                val minY = min(y1, y2)
                val maxY = max(y1, y2)

                if (isWithinHorizontal(x, minX, maxX) && isWithinVertical(y, minY, maxY)) {
                    // Network matching is exact and case-sensitive. A point inside a zone meant
                    // for other networks falls through to the next zone.
                    if (blockedNetwork?.let { rectangle.networksList.contains(it) } == true ||
                        rectangle.networksList.contains("all")
                    ) {
                        blockedClickCallback?.invoke(rectangle.identitySide)
                        FAdsUtils.logWithCoordinates("FAdsCustomBannerViewGroup: ", "click is blocked", x, y)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Only ACTION_DOWN can be intercepted; every other action returns false here.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The tracker sees every down event, blocked or not, before the zone check runs.
                backgroundTimeTrackingUseCase?.onTouchPosition(event.x, event.y)

                val result = isClickBlocked(event.x, event.y)
                result
            }

            else -> false
        }
    }

    fun setUpListOfBlockedRectangleCoordinates(
        blockedRectangles: CopyOnWriteArrayList<FAdsBannerBlockedZonesHolder>?
    ) {
        // Keeps the caller's list itself rather than a copy, so later edits to it apply from the
        // next touch. Passing null turns blocking off.
        this.blockedRectangles = blockedRectangles
    }

    fun setUpBlockedNetwork(network: String) {
        this.blockedNetwork = network
    }

    fun setUpCallbackToDeterminateIfClickIsBlocked(block: ((side: String) -> Unit)?) {
        this.blockedClickCallback = block
    }

    fun setUpFAdsBackgroundTimeTrackingUseCase(fAdsBackgroundTimeTrackingUseCase: FAdsBackgroundTracker) {
        this.backgroundTimeTrackingUseCase = fAdsBackgroundTimeTrackingUseCase
    }
}
