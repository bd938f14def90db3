package ads.core

/**
 * What an ad controller hands, with its own listener, to the ad-review SDK's wrappers
 * (TrackingAction for an interstitial, ReferenceAction for a rewarded ad); the banners hand an
 * empty one.
 */
interface AdBlockedCallback
