package app.consent

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import fads.tcf.consent.TextDataWithIndices
import java.util.regex.Pattern

class OneTrustTextBuilder {

  // Apply AbsoluteSizeSpan to every match of the specified pattern, starting after its first character
  private fun applyAbsoluteSizeSpan(
    text: SpannableString, regex: String,
    textSize: Int
  ) {
    val pattern = Pattern.compile(regex)
    val matcher = pattern.matcher(text)
    while (matcher.find()) {
      // The span starts one character after each match, so the first newline keeps normal size.
      // Sizes are pixels, since dip is false. find() does not overlap matches, so four newlines
      // give two matches.
      text.setSpan(
        AbsoluteSizeSpan(textSize, false),
        matcher.start() + 1, matcher.end(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
  }

  /**
   * Forwards the span's click to the callback and ignores the clicked view.
   */
  class CallbackClickSpan(
    private val callbackToClick: () -> Unit
  ) : ClickableSpan() {
    override fun onClick(widget: View) {
      callbackToClick.invoke()
    }
  }

  fun buildClickableText(
    oneTrustBannerDataText: TextDataWithIndices,
    bannerDataTitle: String,
    callbackToClick: () -> Unit
  ): SpannableString {
    val text = oneTrustBannerDataText.fullText
    val spannableText = SpannableString(text)

    // Calculate the start and end indices for setting a clickable span
    val startSelectIndex = oneTrustBannerDataText.startIndexOfWord
    // Both indices must lie within fullText with start <= end, or setSpan throws.
    val endSelectIndex = oneTrustBannerDataText.endIndexOfWord

    // Set a ClickableSpan to handle interactions with the text
    spannableText.setSpan(
      CallbackClickSpan(callbackToClick),
      startSelectIndex, endSelectIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    // Calculate the start and end indices for setting a title span as Bold
    val startBoldIndex = spannableText.indexOf(bannerDataTitle)
    // Only the first occurrence is bolded. The title must occur in the text, because indexOf
    // returns -1 otherwise and setSpan rejects a negative start.
    val endBoldIndex = startBoldIndex + bannerDataTitle.length

    spannableText.setSpan(
      StyleSpan(Typeface.BOLD), startBoldIndex, endBoldIndex,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    val newLine2xIndices2xSize = "\n\n"
    applyAbsoluteSizeSpan(spannableText, newLine2xIndices2xSize, 8)

    val newLine3xIndices1xSize = "\n\n\n"
    // Runs after the 8px pass, so runs of three newlines also get a 4px span over their last two
    // characters.
    applyAbsoluteSizeSpan(spannableText, newLine3xIndices1xSize, 4)

    return spannableText
  }
}
