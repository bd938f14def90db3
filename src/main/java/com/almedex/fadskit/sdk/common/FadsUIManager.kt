/*
 * Attaches the banner container held by the pre-cache manager to an activity's content area and
 * detaches it again. Adding only happens when the container exists and has no parent, so a
 * repeated call does nothing, and it records the host activity's canonical name. Removing asks the
 * container's current parent to drop it. Errors in both paths are logged rather than thrown.
 */
package com.almedex.fadskit.sdk.common

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.almedex.fadskit.sdk.banner.BannerPreCacheManager
import com.almedex.fadskit.sdk.banner.FadsBannerSize
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages

/**
 * For add view - addContentViewInActivity(...)
 * For remove view - removeContentViewFromActivity()
 */
class FadsUIManager(private val bannerPreCacheManager: BannerPreCacheManager) {

    /**
     * Canonical name of the activity the container was last added to. It is empty until the first
     * add and is not cleared on remove. It is volatile so other threads see the latest write.
     */
    @Volatile
    var bannerRootActivityName = ""

    /**
     * @return [LayoutParams]
     */
    private fun createViewParams(bannerSize: FadsBannerSize?): ViewGroup.LayoutParams {
        return when {
            // With a size the width comes from bannerWidth, otherwise the container spans the full
            // width; height always wraps content.
            bannerSize != null -> FrameLayout.LayoutParams(
                bannerSize.bannerWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            else -> FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }.apply {
            // Pins the banner to the bottom centre of the content frame.
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
    }

    /**
     * Add [View] to Activity.
     * @param activity - Current activity
     */
    fun addContentViewInActivity(activity: Activity, bannerSize: FadsBannerSize?) {
        try {
            val parentViewFromBlackSensus = bannerPreCacheManager.getParentView()
            // The parent check avoids re-adding a view that already has a parent, which Android
            // rejects with an exception.
            if (parentViewFromBlackSensus != null && parentViewFromBlackSensus.parent == null) {
                bannerRootActivityName = activity.javaClass.canonicalName ?: ""
                activity.addContentView(parentViewFromBlackSensus, createViewParams(bannerSize))
            }
        } catch (ex: Exception) {
            LogManager.log(LogMessages.CANNOT_ADD_VIEW_TO_ACTIVITY.text, ex.localizedMessage ?: "")
        } catch (ex: Throwable) {
            // Also catches errors such as NoClassDefFoundError and logs the throwable itself.
            LogManager.log(LogMessages.CANNOT_ADD_VIEW_TO_ACTIVITY.text, ex)
        }
    }

    /**
     * To remove the banner from the activity
     */
    fun removeContentViewFromActivity() {
        try {
            val parentViewFromBlackSensus: View? = bannerPreCacheManager.getParentView()
            // The removal casts the parent to ViewGroup, which assumes the container sits inside
            // one.
            if (parentViewFromBlackSensus?.parent != null) {
                (parentViewFromBlackSensus.parent as ViewGroup).removeView(parentViewFromBlackSensus)
            }
        } catch (ex: Exception) {
            LogManager.log(LogMessages.CANNOT_REMOVE_VIEW_FROM_ACTIVITY.text, ex.localizedMessage ?: "")
        }
    }
}
