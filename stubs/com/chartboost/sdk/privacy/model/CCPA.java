// Stand-in for the Chartboost SDK (com.chartboost.sdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.chartboost.sdk.privacy.model;

public class CCPA extends DataUseConsent {
    public enum CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }

    public CCPA(CCPA_CONSENT consent) { super("us_privacy", consent); }
}
