/*
 * Keeps process-wide SDK settings in static fields: feature flags, config and stat URLs, the
 * listener, the consent delegate and ad unit, the user id and the last banner visibility request.
 * Every accessor is static synchronized, so all reads and writes lock the class object and see
 * each other's latest values. The boolean flags are null until their setter runs, while the two
 * URLs start as empty strings. clearData puts every field back to these starting values.
 */
package com.almedex.fadskit.sdk.initialization;

import android.util.Pair;

import com.almedex.fadskit.sdk.api.FAdsKitConsentDelegate;
import com.almedex.fadskit.sdk.api.FAdsKitListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FadsWrapperState {

    /**
     * Every member is static, so the class is used without instances; being final, it cannot be
     * subclassed either.
     */
    protected FadsWrapperState() {
    }

    //ENABLE SDK LOGS
    private static AtomicBoolean FAdsKitEnableLogs;
    //ENABLE BANNER SDK
    private static AtomicBoolean FAdsKitBannerEnable;
    //ENABLE INTERSTITIAL SDK
    private static AtomicBoolean FAdsKitInterstitialEnable;
    //ENABLE REWARDED SDK
    private static AtomicBoolean FAdsKitRewardedEnable;
    //SET PAD SDK
    private static AtomicBoolean FAdsKitSetPad;
    /**
     * Starts as an empty string rather than null, and clearData restores that, so a reader gets ""
     * when no URL has been set.
     */
    private static volatile String fAdsKitSetURLConfig = new String("");
    private static volatile String fAdsKitSetURLStat = new String("");

    private static volatile FAdsKitListener listener = null;
    //CONSENT
    private static volatile FAdsKitConsentDelegate consentDelegate = null;

    /**
     * Not volatile, unlike its neighbours; visibility across threads comes from every access going
     * through a synchronized method.
     */
    private static String consentAdUnit = null;

    //USER ID
    private static String userId = null;

    /**
     * Holds the visibility flag paired with the ad unit id; each call to fAdsKitBannerSetVisible
     * replaces the pair, so only the latest request is kept.
     */
    private static volatile Pair<Boolean, String> FAdsKitBannerSetVisible = null;

    /**
     * The flags go back to null, not false, so after this call a flag getter cannot tell
     * "disabled" from "never configured" unless the caller checks for null.
     */
    synchronized static public void clearData() {
        FAdsKitEnableLogs = null;
        FAdsKitBannerEnable = null;
        FAdsKitInterstitialEnable = null;
        FAdsKitRewardedEnable = null;
        FAdsKitSetPad = null;
        listener = null;
        consentAdUnit = null;
        consentDelegate = null;
        userId = null;
        FAdsKitBannerSetVisible = null;
        fAdsKitSetURLConfig = new String("");
        fAdsKitSetURLStat = new String("");
    }

    synchronized public static void fAdsKitBannerSetVisible(boolean isVisible, String adUnitId) {
        FAdsKitBannerSetVisible = new Pair<>(isVisible, adUnitId);
    }

    synchronized public static void fadsKitSetUserId(String userId) {
        FadsWrapperState.userId = userId;
    }

    /**
     * Returns null unless setFAdsKitBannerEnable has run since startup or since the last
     * clearData; the other flag getters behave the same way.
     */
    synchronized public static AtomicBoolean getFAdsKitBannerEnable() {
        return FAdsKitBannerEnable;
    }

    synchronized public static Pair<Boolean, String> getFAdsKitBannerSetVisible() {
        return FAdsKitBannerSetVisible;
    }

    synchronized public static AtomicBoolean getFAdsKitEnableLogs() {
        return FAdsKitEnableLogs;
    }

    synchronized public static AtomicBoolean getFAdsKitInterstitialEnable() {
        return FAdsKitInterstitialEnable;
    }

    synchronized public static AtomicBoolean getFAdsKitRewardedEnable() {
        return FAdsKitRewardedEnable;
    }

    synchronized public static AtomicBoolean getFAdsKitSetPad() {
        return FAdsKitSetPad;
    }

    synchronized public static FAdsKitListener getListener() {
        return listener;
    }

    synchronized public static String readConsentAdUnit() {
        return consentAdUnit;
    }

    synchronized public static FAdsKitConsentDelegate readFAdsKitConsentDelegate() {
        return consentDelegate;
    }

    synchronized public static String readFAdsKitSetURLConfig() {
        return fAdsKitSetURLConfig;
    }

    synchronized public static String readFAdsKitSetURLStat() {
        return fAdsKitSetURLStat;
    }

    synchronized public static String readUserId() {
        return userId;
    }

    synchronized public static void setApConsentAdUnit(String adUnit) {
        consentAdUnit = adUnit;
    }

    /**
     * A new AtomicBoolean is created on each call rather than updating the old one, so a reference
     * a caller got earlier keeps the previous value.
     */
    synchronized public static void setFAdsKitBannerEnable(boolean value) {
        FAdsKitBannerEnable = new AtomicBoolean(value);
    }

    synchronized public static void setFAdsKitConsentSetDelegate(FAdsKitConsentDelegate delegate) {
        FadsWrapperState.consentDelegate = delegate;
    }

    synchronized public static void setFAdsKitEnableLogs(boolean value) {
        FAdsKitEnableLogs = new AtomicBoolean(value);
    }

    synchronized public static void setFAdsKitInterstitialEnable(boolean value) {
        FAdsKitInterstitialEnable = new AtomicBoolean(value);
    }

    synchronized public static void setFAdsKitRewardedEnable(boolean value) {
        FAdsKitRewardedEnable = new AtomicBoolean(value);
    }

    synchronized public static void setFAdsKitSetPad(boolean value) {
        FAdsKitSetPad = new AtomicBoolean(value);
    }

    synchronized public static void setListener(FAdsKitListener listener) {
        FadsWrapperState.listener = listener;
    }

    /**
     * The value is stored as given; passing null replaces the empty-string default with null.
     */
    synchronized public static void setUpfAdsKitSetURLConfig(String url) {
        fAdsKitSetURLConfig = url;
    }

    synchronized public static void setUpfAdsKitSetURLStat(String url) {
        fAdsKitSetURLStat = url;
    }
}
