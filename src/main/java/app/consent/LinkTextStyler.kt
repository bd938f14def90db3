package app.consent

import android.graphics.Color
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import androidx.appcompat.widget.AppCompatTextView

class LinkTextStyler {

  // Show the given spannable text in the TextView so that its clickable spans work as links
  fun applyLinkText(
    alertNoticeText: AppCompatTextView,
    spannableText: SpannableString
  ) {
    // Make the TextView respond to touch events for the clickable span
    alertNoticeText.highlightColor = Color.TRANSPARENT
    alertNoticeText.isClickable = true
    alertNoticeText.text = spannableText
    // Without LinkMovementMethod, taps never reach ClickableSpan.onClick, so the link spans set
    // earlier stay inert.
    alertNoticeText.movementMethod = LinkMovementMethod.getInstance()
  }
}
