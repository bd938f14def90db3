/*
 * Runs a one-shot 5000 ms timeout on the main looper. startTimer posts a delayed task that invokes
 * the given callback, then any extra callback, and then cancels. cancelTimer clears every pending
 * task on this handler and drops the extra callback.
 */
package com.lanbezo.admobmediation;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

class FAdsFailToShowTimer {
  @Nullable
  private VoidCallback extraCallback = null;

  private final Handler handler;
  private final long timeoutMs = 5000;

  FAdsFailToShowTimer(Context context) {
    handler = new Handler(context.getMainLooper());
  }

  void cancelTimer(String name) {
    try {
      // A null token removes every pending runnable and message on this handler, so one cancel
      // stops every timer started on this instance, not only the latest.
      handler.removeCallbacksAndMessages(null);
      if (extraCallback != null) {
        FAdsUtils.log(name + " cancelTimerFailToShow: " + timeoutMs);
        extraCallback = null;
      }
    } catch (Exception e) {
      FAdsUtils.log(name + " Error cancelTimerFailToShow: " + e.getLocalizedMessage());
    }
  }

  void setExtraCallback(VoidCallback extraCallback) {
    this.extraCallback = extraCallback;
  }

  /**
   * The callback is invoked without a null check, so it must be non-null. The extra callback is
   * read when the timer fires, not when it starts.
   */
  void startTimer(final String name, final VoidCallback callback) {
    FAdsUtils.log(name + " startTimerFailToShow: " + timeoutMs);
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        FAdsUtils.log(name + " stopTimerFailToShow: " + timeoutMs);
        callback.invoke();
        if (FAdsFailToShowTimer.this.extraCallback != null) {
          FAdsFailToShowTimer.this.extraCallback.invoke();
        }
        // Clearing here means the extra callback fires once and must be set again before the next
        // timer.
        cancelTimer(name);
      }
    }, timeoutMs);
  }
}
