/*
 * Static helpers that forward a content description or tooltip text to a SupportMenuItem and
 * return whatever its setter returns; null text is passed through unchanged.
 */
package app.menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemCompat {

  @NonNull
  public static MenuItem setContentDescription(
      SupportMenuItem item,
      @Nullable CharSequence contentDescription
  ) {
    return item.setContentDescription(contentDescription);
  }

  @NonNull
  public static MenuItem setTooltipText(
      SupportMenuItem item,
      @Nullable CharSequence tooltipText
  ) {
    return item.setTooltipText(tooltipText);
  }

}
