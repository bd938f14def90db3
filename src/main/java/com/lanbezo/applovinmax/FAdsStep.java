package com.lanbezo.applovinmax;

/**
 * Internal synchronization keys used to manage the lifecycle and loading state of the SDK.
 */
public enum FAdsStep {

    /** Identifier for the SDK initialization process. */
    INITIALIZATION_CONFIG("in_con"),

    /** Identifier for the SDK initialization process. */
    INITIALIZATION_APPLOVIN_MAX("in_mp"),

    /** Identifier for the SDK initialization process. */
    INITIALIZATION_THIRDPARTY("in_thrd"),

    /** Identifier for the SDK initialization process. */
    INITIALIZATION_BANNER("in_b"),

    /** Identifier for the SDK initialization process. */
    INITIALIZATION_INTERSTITIAL("in_i"),

    /** Identifier for the SDK initialization process. */
    INITIALIZATION_REWARDED("in_r"),

    /** Identifier for waiting on user consent. */
    WAITING_CONSENT("w_cns"),

    /** Identifier for granted user consent. */
    CONSENT_GRANTED("cns_gr"),

    /** Identifier for showing a Banner ad. */
    SHOW_BANNER("sh_b"),

    /** Identifier for showing an Interstitial ad. */
    SHOW_INTERSTITIAL("sh_i"),

    /** Identifier for showing a Rewarded ad. */
    SHOW_REWARDED("sh_r"),

    /** Identifier for loading a Banner ad. */
    LOAD_BANNER("l_b"),

    /** Identifier for loading an Interstitial ad. */
    LOAD_INTERSTITIAL("l_i"),

    /** Identifier for loading a Rewarded ad. */
    LOAD_REWARDED("l_r"),

    /** Identifier for a state switch. */
    SWITCHING_STATE("state");

    /**
     * Short code for each step. It is package-private, so only this package reads it directly.
     */
    final String value;

    FAdsStep(String fAdsItem) {
        this.value = fAdsItem;
    }

    /**
     * Returns the short code instead of the constant name, so concatenation and logging show
     * "in_con" rather than INITIALIZATION_CONFIG. Use name() when the enum name is needed.
     */
    @Override
    public String toString() {
        return value;
    }

}
