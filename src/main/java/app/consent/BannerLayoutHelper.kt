package app.consent

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.widget.TextViewCompat
import fads.tcf.consent.TextSizeSetupConfig

// This helper class assists in adjusting the layout dynamically based on constraints
// such as available space, dynamic text size, and content measurement

class BannerLayoutHelper {

  // Function to calculate the total height based on multiple parameters
  private fun sumViewHeights(
    topImage: AppCompatImageView,
    firstText: AppCompatTextView,
    middleImage: AppCompatImageView,
    secondText: AppCompatTextView,
    bottomImage: AppCompatImageView
  ): Int {
    // Function to calculate total height for a view including margins and padding
    fun View.getTotalHeight(): Int {
      // Margins count as 0 when layoutParams is absent or not MarginLayoutParams.
      val topMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
      val bottomMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

      // Return total height with margins (height already includes padding)
      return this.height + topMargin + bottomMargin
    }

    // height is the laid-out size, so each value is 0 before the first layout pass.
    val height1 = topImage.getTotalHeight()
    val height2 = firstText.getTotalHeight()
    val height3 = middleImage.getTotalHeight()
    val height4 = secondText.getTotalHeight()
    val height5 = bottomImage.getTotalHeight()

    // Sum the heights of all the views
    return height1 + height2 + height3 + height4 + height5
  }

  // Function to calculate the total vertical padding and margins of a view
  private fun getVerticalPadding(
    view: View
  ): Int {
    // Margins are 0 when layoutParams is absent or not MarginLayoutParams.
    val topMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    val bottomMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

    // Return the total vertical padding and margins
    return topMargin + bottomMargin + view.paddingTop + view.paddingBottom
  }

  /**
   * Uses start and end rather than left and right, so the result holds under right-to-left
   * layouts.
   */
  private fun getHorizontalPadding(
    view: View
  ): Int {
    // This returns 0 if not MarginLayoutParams or if layoutParams is null
    val startMargin =
      (view.layoutParams as? ViewGroup.MarginLayoutParams)
          ?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0
    val endMargin =
      (view.layoutParams as? ViewGroup.MarginLayoutParams)
          ?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0

    // Return the total horizontal padding and margins
    return startMargin + endMargin + view.paddingStart + view.paddingEnd
  }

  // Function to compute the available height for the DialogTitleLayout after excluding padding and other UI components
  private fun computeAvailableHeight(
    dialogTitleLayout: View,
    textTransform: TextSizeSetupConfig
  ): Int {
    // Only the sum is used, so the order of these five views does not affect the result.
    val linearLayoutHeight = sumViewHeights(
        textTransform.topImageBg,
        textTransform.mainTitleText,
        textTransform.bottomImageBg,
        textTransform.cookiesSettingButton,
        textTransform.btnAcceptCookies
    )

    // Vertical padding and margins of the layout plus the heights of the other views
    val totalPadding = getVerticalPadding(dialogTitleLayout) + linearLayoutHeight

    // Offset for button
    val buttonOffset = 100

    // Calculate the total height excluding padding, other UI components, and button offset
    val totalExcludingHeights = totalPadding + buttonOffset
    // Can be negative when the other views outgrow the layout. For example, 800 - (40 + 600 + 100)
    // = 60, but a measuredHeight of 0 before measuring gives a negative value.
    return dialogTitleLayout.measuredHeight - totalExcludingHeights
  }

  // Function to measure the width of a text with a specified text size
  private fun measureTextWidth(
    alertNoticeText: AppCompatTextView,
    textSizeSp: Int,
    availableWidth: Int
  ): Int {
    // The size is applied to the real view, not a copy, so the last measurement leaves its size
    // set.
    alertNoticeText.setTextSize(
        TypedValue.COMPLEX_UNIT_SP,
        textSizeSp.toFloat()
    )
    // AT_MOST caps measuredWidth at availableWidth, so wrapped text reports exactly that width.
    // For this reason the loop treats equality as not fitting.
    alertNoticeText.measure(
        View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    return alertNoticeText.measuredWidth
  }

  // Function to measure and adjust the height and size of the alert notice text dynamically
  fun fitTextToBanner(
    rootView: View,
    alertNoticeText: AppCompatTextView,
    config: TextSizeSetupConfig
  ) {
    // Calculate the available height after accounting for all necessary padding and margins
    val availableHeight = computeAvailableHeight(rootView, config)

    // Measure the alertNoticeText with available height
    alertNoticeText.layoutParams.height = availableHeight

    // Enables uniform auto-sizing with the default settings
    TextViewCompat.setAutoSizeTextTypeWithDefaults(
        alertNoticeText,
        TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
    )

    // Enables uniform auto-sizing of the alertNoticeText with specific text size constraints
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
        alertNoticeText,    // The TextView to apply auto-sizing
        2,                  // Minimum text size (dp)
        40,                 // Maximum text size (dp)
        2,                  // Step granularity (dp)
        TypedValue.COMPLEX_UNIT_DIP  // Unit for text size
    )
  }

  /**
   * Shrinks the text of the provided TextView (`bannerLogoTitleText`) until it fits within the width
   * that remains of the total width after the paddings and margins of the TextView and the horizontal
   * paddings and margins of the root view are subtracted.
   *
   * @param bannerLogoTitleText The TextView that holds the title text to be resized.
   * @param totalWidth The total width to fit the title into.
   * @param rootView The parent layout whose horizontal paddings and margins are excluded.
   * @param isBodyTextBigByOutsideClick Flag selecting the larger initial and minimum text sizes.
   */
  fun shrinkTextToFit(
    bannerLogoTitleText: AppCompatTextView,
    totalWidth: Int,
    rootView: View,
    isBodyTextBigByOutsideClick: Boolean
  ) {
    // Calculate the total padding of the TextView (left and right)
    val titleLeftRightPadding = bannerLogoTitleText.paddingLeft + bannerLogoTitleText.paddingRight

    // Get the margin values for the TextView's layout parameters
    val titleMarginValues = bannerLogoTitleText.layoutParams as? ViewGroup.MarginLayoutParams

    // Get the start and end margins from the layout parameters
    val titleStartMargin = titleMarginValues?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0
    // Either margin falls back to 0 without MarginLayoutParams.
    val titleEndMargin = titleMarginValues?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0

    // Calculate the total horizontal margins (left and right)
    val titleLeftRightMargin = titleStartMargin + titleEndMargin

    // Calculate the total width taken up by paddings and margins
    val titlePaddingHorizontalMargin = titleLeftRightPadding + titleLeftRightMargin

    // Get the horizontal padding from the root layout
    val leftRightPaddingValue = getHorizontalPadding(rootView)

    // Calculate the available width for the title text by subtracting padding and margins
    var availableWidthForTitle = totalWidth - leftRightPaddingValue - titlePaddingHorizontalMargin

    // Initialize the text size for the TextView
    val initTextSize: Int
    // Sizes are in sp. For example, totalWidth 1080 minus 64 root padding minus 48 title padding
    // and margins leaves 968 px to fit.
    val minimumTextSize: Int

    // Set text size constraints based on the body text size
    if (isBodyTextBigByOutsideClick) {
      // The larger pair gives at most 25 shrink steps (50 down to 25) before the loop stops.
      initTextSize = 50
      minimumTextSize = 25
    } else {
      initTextSize = 40
      minimumTextSize = 16
    }

    // The loop exits once the text fits or the size reaches the minimum. The final size is
    // therefore never below minimumTextSize, for example 16 sp when the minimum is 16.
    var adjustingTextSize = initTextSize

    // Measure the text width with the initial size
    var totalTitleWidth = measureTextWidth(bannerLogoTitleText, adjustingTextSize, availableWidthForTitle)

    // Shrink the text size incrementally until it fits within the available width
    while (totalTitleWidth >= availableWidthForTitle && adjustingTextSize > minimumTextSize) {
      // Each step shrinks by 1 sp and runs a full measure pass, so one call can take up to 26
      // measures.
      --adjustingTextSize
      totalTitleWidth = measureTextWidth(bannerLogoTitleText, adjustingTextSize, availableWidthForTitle)
    }

    // Apply the final adjusted text size to the TextView
    bannerLogoTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, adjustingTextSize.toFloat())
  }
}
