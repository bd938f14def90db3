/*
 * Picks one ad unit ID out of a JSON config string by choosing a section by kit name, then its
 * platform object, then the tablet or phone block, then the first ad unit key present. Every
 * failure path, whether a missing key, unparsable JSON or an empty value, ends in the
 * PROTECTION_AD_UNIT constant, so callers always get a non-null string.
 */
package com.almedex.fadscontroler;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class FadsProxyAdUnitExtractors {
    private static final String PROTECTION_AD_UNIT = "YOUR_AD_UNIT_ID";

    @Keep
    @NonNull
    static String extractAdUnitForFadsKitCMP(final boolean isTablet,
                                             final String firstInstalledConfigStr,
                                             final String fadsKit) {

        // Starting from the fallback means an exception anywhere below returns it unchanged,
        // because adUnit is reassigned only by the extraction call.
        String adUnit = PROTECTION_AD_UNIT;
        try {
            //cеть, по которой ищем init параметр
            final String connectedNetwork = (fadsKit == null || fadsKit.isEmpty())
                    ? "android" : fadsKit;

            final JSONObject jObject = new JSONObject(firstInstalledConfigStr);
            JSONObject resultConfig = null;

            // Lookup order is the kit's own key, then "ads", then top-level "android". With
            // fadsKit null or empty the first check is already "android"; a nested
            // "android"."android" object is used if present, otherwise the top-level one.
            if (jObject.has(connectedNetwork)
                    && (connectedNetwork.equals(fadsKit)
                    || jObject.getJSONObject(connectedNetwork).has("android"))) {
                resultConfig = jObject.getJSONObject(connectedNetwork).getJSONObject("android");
            } else if (jObject.has("ads")) {
                resultConfig = jObject.getJSONObject("ads").getJSONObject("android");
            } else if (jObject.has("android")) {
                resultConfig = jObject.getJSONObject("android");
            } else {
                System.out.println("Proxy_android, extractAdUnitForFadsKitCMP resultConfig error");
            }

            JSONObject params = null;
            // Only one of the two keys has to exist, so isTablet true with only "phone" present
            // throws JSONException and returns the fallback.
            if (resultConfig != null && (resultConfig.has("tablet") || resultConfig.has("phone"))) {

                if (isTablet) {
                    params = resultConfig.getJSONObject("tablet");
                } else {
                    params = resultConfig.getJSONObject("phone");
                }

            } else {
                System.out.println("Proxy_android, extractAdUnitForFadsKitCMP params error: " + resultConfig);
            }

            adUnit = extractAvailableAdUnit(params);

            if (adUnit == null || adUnit.isEmpty()) {
                System.out.println("Proxy_android extractAdUnitForFadsKitCMP adUnit error  " + adUnit);
                adUnit = PROTECTION_AD_UNIT;
            }

        } catch (Exception e) {
            System.out.println("Proxy_android extractAdUnitForFadsKitCMP error  " + e.getLocalizedMessage());
        }
        return adUnit;
    }

    @Nullable
    private static String extractAvailableAdUnit(final JSONObject params) throws JSONException {
        String adUnitValue = null;
        if (params != null) {
            if (params.has("banner_adunit")) {
                adUnitValue = params.getString("banner_adunit");
            } else if (params.has("interstitial_adunit")) {
                adUnitValue = params.getString("interstitial_adunit");
            } else if (params.has("rewarded_adunit")) {
                adUnitValue = params.getString("rewarded_adunit");
            } else {
                System.out.println("Proxy_android, extractAdUnit not found");
            }
        }
        return adUnitValue;
    }
}
