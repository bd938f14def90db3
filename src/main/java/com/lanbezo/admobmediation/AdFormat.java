package com.lanbezo.admobmediation;

/**
 * The ad formats whose waterfall timings FAdsWaterfall reports.
 */
public enum AdFormat {
    BANNER, INTERSTITIAL, REWARDED_VIDEO
}
