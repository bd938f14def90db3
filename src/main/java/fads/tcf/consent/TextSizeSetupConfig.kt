/*
 * Bundles a ScreenSize with the root view, three AppCompatImageView instances and three
 * AppCompatTextView instances, so that the screen size and the target views can be passed together
 * as one immutable value.
 */
package fads.tcf.consent

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.consent.ScreenSize

data class TextSizeSetupConfig(
    val screenSize: ScreenSize,
    val rootView: View,
    val btnAcceptCookies: AppCompatImageView,
    val bottomImageBg: AppCompatImageView,
    val topImageBg: AppCompatImageView,
    val alertNoticeText: AppCompatTextView,
    val cookiesSettingButton: AppCompatTextView,
    val mainTitleText: AppCompatTextView,
)
