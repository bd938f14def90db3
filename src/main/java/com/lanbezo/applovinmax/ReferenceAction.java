package com.lanbezo.applovinmax;

import ads.core.AdBlockedCallback;

/**
 * Callback bound to a rewarded ad controller.
 */
public final class ReferenceAction implements AdBlockedCallback {
    /**
     * Fixed at construction and cannot be replaced.
     */
    public final RewardedAdController target;

   public ReferenceAction(RewardedAdController target) {
      this.target = target;
   }
}
