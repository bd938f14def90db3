/*
 * Adds View extensions for handling window insets and visibility. addSystemBottomPadding uses
 * doOnApplyWindowInsets, which records the view's padding once, installs an insets listener and
 * then asks for insets through requestApplyInsetsWhenAttached. That request waits until the view
 * is attached before asking for insets. The rest are one-line checks and setters for visibility
 * and child count.
 */
package com.almedex.fadskit.sdk.common

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages

internal fun View.addSystemBottomPadding(targetView: View = this) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Using the padding captured at install time keeps repeated inset passes from adding
            // up; e.g. initial bottom 16 plus a 48 bar gives 64 each time.
            doOnApplyWindowInsets { _, windowInsets, initialPadding ->
                targetView.setPadding(
                    targetView.paddingLeft,
                    targetView.paddingTop,
                    targetView.paddingRight,
                    initialPadding.bottom + windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                )

                // This built value is returned from the listener, so the insets it passes on have
                // the system-bar bottom set to zero.
                WindowInsetsCompat.Builder()
                    .setInsets(
                        WindowInsetsCompat.Type.systemBars(), Insets.of(
                            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).right, 0
                        )
                    )
                    .build()
            }
        }
    } catch (ignored: Throwable) {
        // Any failure here only logs, so the view keeps its existing padding.
        LogManager.log(LogMessages.WINDOWS_INSET_ERROR.text)
    }
}

@Throws(Exception::class)
fun View.doOnApplyWindowInsets(
    block: (View, WindowInsetsCompat, Rect) -> WindowInsetsCompat
) {
    // The receiver's padding is recorded, even when addSystemBottomPadding applies it to a
    // different target view.
    val initialPadding = recordInitialPaddingForView(this)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        block(v, insets, initialPadding)
    }
    // Insets are only dispatched to attached views, so the request may have to wait for
    // attachment.
    requestApplyInsetsWhenAttached()
}

private fun recordInitialPaddingForView(view: View): Rect =
    Rect(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)

@Throws(Exception::class)
fun View.requestApplyInsetsWhenAttached() {
    // On API levels below KITKAT_WATCH an already attached view gets no request.
    if (isAttachedToWindow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            requestApplyInsets()
        }
    } else {
        try {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
                override fun onViewAttachedToWindow(v: View) {
                    // Removing the listener first makes it one-shot, so later re-attachments do
                    // not request insets again.
                    v.removeOnAttachStateChangeListener(this)
                    v.requestApplyInsets()
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        } catch (ignored: Throwable) {
            LogManager.log(LogMessages.WINDOWS_APPLY_INSET_ERROR.text)
        }
    }
}

/**
 * These three checks each test one exact state, so a GONE view is neither visible nor invisible.
 */
fun View.isVisible() = visibility == View.VISIBLE

fun View.isInvisible() = visibility == View.INVISIBLE

fun View.isGone() = visibility == View.GONE

fun View.visible() {
    visibility = View.VISIBLE
}


fun View.gone() {
    visibility = View.GONE
}


fun View.invisible() {
    visibility = View.INVISIBLE
}

fun ViewGroup.isNotEmptyChild() = childCount != 0

fun ViewGroup.isEmptyChild() = childCount == 0
