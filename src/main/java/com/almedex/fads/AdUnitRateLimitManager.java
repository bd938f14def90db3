package com.almedex.fads;

import androidx.annotation.NonNull;

import com.mopub.network.RequestRateTracker;

/**
 * Used for tracking mopub's restriction on requesting the same adunit too often
 */
final class AdUnitRateLimitManager {

  protected AdUnitRateLimitManager() {
    // empty
  }

  /**
   * Returns true if adunit is not blocked by mopub's ratelimiter
   */
  synchronized static boolean isAdUnitNotBlockedByRateLimit(@NonNull String adUnitId) {
    // Defaults to allowed. Only an ad unit that has a tracker record and is currently rate-limited
    // returns false.
    boolean isAdUnitCorrect = true;
    RequestRateTracker tracker = RequestRateTracker.getInstance();
    if (tracker != null) {
      if (tracker.getRecordForAdUnit(adUnitId) != null) {
        if (tracker.isBlockedByRateLimit(adUnitId)) {
          isAdUnitCorrect = false;
        }
      }
    }
    FAdsUtils.writeLogs("isAdUnitNotBlockedByRateLimit: " + isAdUnitCorrect);
    return isAdUnitCorrect;
  }
}
