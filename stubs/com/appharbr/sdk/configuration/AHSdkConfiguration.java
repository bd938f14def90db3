// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), which is not served here: plain.
// Initialisation completes; the ads and banners handed to it are watched by nothing: their own
// listeners are handed back, and no ad is ever blocked.
package com.appharbr.sdk.configuration;

import com.appharbr.sdk.engine.AdSdk;
import java.util.Set;

/** The SDK's settings: the key and what the config sets; kept, read by nothing here. */
public final class AHSdkConfiguration {
    private final String key;

    private AHSdkConfiguration(String key) { this.key = key; }

    public static final class Builder {
        private final String key;

        public Builder(String key) { this.key = key; }

        public Builder withDebugConfig(AHSdkDebug debug) { return this; }
        public Builder withTargetedNetworks(AdSdk... networks) { return this; }
        public Builder withInterstitialAdTimeLimit(long seconds) { return this; }
        public Builder withRewardAdTimeLimit(long seconds) { return this; }
        public Builder withMuteAd(boolean mute) { return this; }
        public Builder withIgnoreHouseCampaignCreativeIds(Set<String> creativeIds) { return this; }

        public AHSdkConfiguration build() { return new AHSdkConfiguration(key); }
    }
}
