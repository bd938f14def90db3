/*
 * Interface the ad manager and config loader call on the host to show interstitials, rewarded ads
 * and banners, to check readiness, to track events and to report config changes.
 */
package ads;

import java.util.HashMap;

public interface AdCallback {
  void displayInterstitial(String placementId);

  void setBannerState(String placementId, AdConfigLoader.BannerState bannerState, int position);

  boolean isRewardedReady(String placementId);

  boolean isInterstitialReady();

  void trackEvent(String key, HashMap<String, String> properties);

  void showAd(String placementId, String canvasId);

  void onConfigChanged(boolean fromNetwork);

  void enableRewarded();
}
