/*
 * Registers the InMobi adapter with a MoPub SDK configuration builder when an account id is
 * configured, and passes GDPR consent state to the InMobi SDK. Both methods catch
 * NoClassDefFoundError, so a build without the InMobi or adapter classes logs the failure instead
 * of crashing.
 */
package com.almedex.fads;

import com.inmobi.sdk.InMobiSdk;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.InMobiAdapterConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static com.almedex.fads.HeaderBiddingValues.KEY_BID_ACC_ID;

/**
 * Class for integration InMobi SDK to MoPub
 */
@SuppressWarnings("WeakerAccess")
final class InMobiSdkNetwork {

    private InMobiSdkNetwork() {
        //Do nothing
    }

    /**
     * Method for init InMobi adapter ad unit to MoPub SDK
     * @param sdkConfigurationBuilder {@link SdkConfiguration.Builder} for init MoPub SDK
     * @param mediationInitValues {@link HashMap} for each init ad network placed on SSP
     */
    public static void initialize(SdkConfiguration.Builder sdkConfigurationBuilder, HashMap<String, Map<String, String>> mediationInitValues) {
        try {
            // The "inmobi" entry must contain accountId, which is copied under the lowercase key
            // "accountid" in the adapter's network configuration; without it the builder is left
            // untouched.
            Map<String, String> inMobiParams = mediationInitValues.get("inmobi");
            if (inMobiParams != null && !inMobiParams.isEmpty() && inMobiParams.containsKey(KEY_BID_ACC_ID)) {
                HashMap<String, String> networkConfig = new HashMap<>();
                networkConfig.put("accountid", inMobiParams.get(KEY_BID_ACC_ID));
                sdkConfigurationBuilder
                        .withAdditionalNetwork(InMobiAdapterConfiguration.class.getName())
                        .withMediatedNetworkConfiguration(InMobiAdapterConfiguration.class.getName(), networkConfig);
            }
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to be
            // absorbed here.
            FAdsUtils.writeLogs("PRE_INIT_SDK: " + "InMobi initializeNetwork NoClassDefFoundError error " + e.getLocalizedMessage());
        } catch (Exception e) {
            FAdsUtils.writeLogs("PRE_INIT_SDK: " + "InMobi initializeNetwork error " + e.getLocalizedMessage());
        }
    }

    /**
     * Method to set update GDPR for InMobi SDK
     */
    public static void updateGDPR(boolean isEUGeoLocation, boolean isNeedGdpr) {
        try {
            // gdpr_consent_available carries the EU location flag, while gdpr is sent as the
            // string "1" or "0" depending on isNeedGdpr.
            JSONObject consentObject = new JSONObject();
            consentObject.put("gdpr_consent_available", isEUGeoLocation);
            if (isNeedGdpr) {
                consentObject.put("gdpr", "1");
            } else {
                consentObject.put("gdpr", "0");
            }
            InMobiSdk.updateGDPRConsent(consentObject);
        } catch (NoClassDefFoundError e) {
            FAdsUtils.writeLogs("InMobi setUserConsent error: " + e.getLocalizedMessage());
        } catch (Throwable e) {
            // Catching Throwable also covers any other failure while building the object or
            // calling InMobi, logging it instead of passing it to the caller.
            FAdsUtils.writeLogs("InMobi setUserConsent error: " + e.getLocalizedMessage());
        }
    }
}
