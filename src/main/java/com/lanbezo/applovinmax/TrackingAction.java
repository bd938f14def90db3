package com.lanbezo.applovinmax;

import ads.core.AdBlockedCallback;

/**
 * Callback bound to an interstitial ad controller.
 */
public final class TrackingAction implements AdBlockedCallback {
    /**
     * Fixed at construction and cannot be replaced.
     */
    public final InterstitialAdController target;

   public TrackingAction(InterstitialAdController target) {
      this.target = target;
   }
}
