/*
 * Defines each mediation network as a group of string constants: a short lowercase `_NETWORK` key,
 * followed by fully qualified class names for its configuration and its banner, interstitial and
 * rewarded adapters. Most class names are built from PREFIX_SDK plus a per-network subpackage, and
 * the VAVEDA group instead spells out full names. BaseFadsNetworksConfigParser matches an input
 * against the `_NETWORK` keys and copies the other texts into a NetworksDataNames record.
 * DefaultConfigForExpiredAdNetworks reads the FACEBOOK and AMAZON keys.
 */
package com.almedex.fadskit.sdk.ads

/**
 * Package prefix for adapter names. For example, PREFIX_SDK + "admob.GooglePlayServicesBanner"
 * gives "com.almedex.fadskit.sdk.ads.admob.GooglePlayServicesBanner".
 */
private const val PREFIX_SDK = "com.almedex.fadskit.sdk.ads."

/**
 * The class names are plain strings, so the compiler never checks that a class with that name
 * exists. Renaming or moving an adapter class requires editing its text here. The parser refers to
 * constants by name, so it does not depend on their declaration order.
 */
internal enum class FadsMediationNetworkFullNames(val text: String) {
    /**
     * Each group follows the same suffix pattern: `_NETWORK`, `_CONFIG`, `_BANNER`,
     * `_INTERSTITIAL`, `_REWARDED`. The parser picks constants by these suffixes.
     */
    ADCOLONY_NETWORK("adcolony"),
    ADCOLONY_CONFIG(PREFIX_SDK + "adcolony.AdColonyAdapterConfiguration"),
    ADCOLONY_BANNER(PREFIX_SDK + "adcolony.AdColonyBanner"),
    ADCOLONY_INTERSTITIAL(PREFIX_SDK + "adcolony.AdColonyInterstitial"),
    ADCOLONY_REWARDED(PREFIX_SDK + "adcolony.AdColonyRewardedVideo"),

    ADMOB_NETWORK("admob"),
    ADMOB_CONFIG(PREFIX_SDK + "admob.GooglePlayServicesAdapterConfiguration"),
    ADMOB_BANNER(PREFIX_SDK + "admob.GooglePlayServicesBanner"),
    ADMOB_INTERSTITIAL(PREFIX_SDK + "admob.GooglePlayServicesInterstitial"),
    ADMOB_REWARDED(PREFIX_SDK + "admob.GooglePlayServicesRewardedVideoFads"),

    /**
     * The Amazon group declares no `_REWARDED` constant, which is why its parser record carries an
     * empty rewarded name.
     */
    AMAZON_NETWORK("amazon"),
    AMAZON_CONFIG(PREFIX_SDK + "amazon.AmazonAdapterConfiguration"),
    AMAZON_BANNER(PREFIX_SDK + "amazon.AmazonBanner"),
    AMAZON_INTERSTITIAL(PREFIX_SDK + "amazon.AmazonInterstitial"),

    APPLOVIN_NETWORK("applovin"),
    APPLOVIN_CONFIG(PREFIX_SDK + "applovin.AppLovinAdapterConfiguration"),
    APPLOVIN_BANNER(PREFIX_SDK + "applovin.AppLovinBanner"),
    APPLOVIN_INTERSTITIAL(PREFIX_SDK + "applovin.AppLovinInterstitial"),
    APPLOVIN_REWARDED(PREFIX_SDK + "applovin.AppLovinRewardedVideo"),

    BIDMACHINE_NETWORK("bidmachine"),
    BIDMACHINE_CONFIG(PREFIX_SDK + "bidmachine.BidMachineAdapterConfiguration"),
    BIDMACHINE_BANNER(PREFIX_SDK + "bidmachine.BidMachineBanner"),
    BIDMACHINE_INTERSTITIAL(PREFIX_SDK + "bidmachine.BidMachineInterstitial"),
    BIDMACHINE_REWARDED(PREFIX_SDK + "bidmachine.BidMachineRewarded"),

    CHARTBOOST_NETWORK("chartboost"),
    CHARTBOOST_CONFIG(PREFIX_SDK + "chartboost.ChartboostAdapterConfiguration"),
    CHARTBOOST_BANNER(PREFIX_SDK + "chartboost.ChartboostBanner"),
    CHARTBOOST_INTERSTITIAL(PREFIX_SDK + "chartboost.ChartboostInterstitial"),
    CHARTBOOST_REWARDED(PREFIX_SDK + "chartboost.ChartboostRewardedVideo"),

    FACEBOOK_NETWORK("facebook"),
    FACEBOOK_CONFIG(PREFIX_SDK + "facebook.FacebookAdapterConfiguration"),
    FACEBOOK_BANNER(PREFIX_SDK + "facebook.FacebookBanner"),
    FACEBOOK_INTERSTITIAL(PREFIX_SDK + "facebook.FacebookInterstitial"),
    FACEBOOK_REWARDED(PREFIX_SDK + "facebook.FacebookRewardedVideoFads"),

    /**
     * The key and subpackage are "inneractive" rather than the constant's prefix. Callers must
     * pass "inneractive" to reach these classes.
     */
    FYBER_NETWORK("inneractive"),
    FYBER_CONFIG(PREFIX_SDK + "inneractive.FyberAdapterConfiguration"),
    FYBER_BANNER(PREFIX_SDK + "inneractive.FyberBanner"),
    FYBER_INTERSTITIAL(PREFIX_SDK + "inneractive.FyberInterstitial"),
    FYBER_REWARDED(PREFIX_SDK + "inneractive.FyberRewardedVideo"),

    /**
     * The IronSource group has no `_BANNER` constant, so only its interstitial and rewarded
     * formats resolve to classes.
     */
    IRONSOURCE_NETWORK("ironsource"),
    IRONSOURCE_CONFIG(PREFIX_SDK + "ironsource.IronSourceAdapterConfiguration"),
    IRONSOURCE_INTERSTITIAL(PREFIX_SDK + "ironsource.IronSourceInterstitial"),
    IRONSOURCE_REWARDED(PREFIX_SDK + "ironsource.IronSourceRewardedVideo"),

    SMAATO_NETWORK("smaato"),
    SMAATO_CONFIG(PREFIX_SDK + "smaato.SomaAdapterConfiguration"),
    SMAATO_BANNER(PREFIX_SDK + "smaato.SomaBannerAdapter"),
    SMAATO_INTERSTITIAL(PREFIX_SDK + "smaato.SomaMultiFormatInterstitialAdapter"),
    SMAATO_REWARDED(PREFIX_SDK + "smaato.SomaRewardedVideoAdapter"),

    /**
     * The Unity key "unityads" doubles as the subpackage name under PREFIX_SDK.
     */
    UNITY_NETWORK("unityads"),
    UNITY_CONFIG(PREFIX_SDK + "unityads.UnityAdsAdapterConfiguration"),
    UNITY_BANNER(PREFIX_SDK + "unityads.UnityBanner"),
    UNITY_INTERSTITIAL(PREFIX_SDK + "unityads.UnityInterstitial"),
    UNITY_REWARDED(PREFIX_SDK + "unityads.UnityRewardedVideo"),

    VERIZON_NETWORK("verizon"),
    VERIZON_CONFIG(PREFIX_SDK + "verizon.VerizonAdapterConfiguration"),
    VERIZON_BANNER(PREFIX_SDK + "verizon.VerizonBanner"),
    VERIZON_INTERSTITIAL(PREFIX_SDK + "verizon.VerizonInterstitial"),
    VERIZON_REWARDED(PREFIX_SDK + "verizon.VerizonRewardedVideo"),

    VUNGLE_NETWORK("vungle"),
    VUNGLE_CONFIG(PREFIX_SDK + "vungle.VungleAdapterConfiguration"),
    VUNGLE_BANNER(PREFIX_SDK + "vungle.VungleBanner"),
    VUNGLE_INTERSTITIAL(PREFIX_SDK + "vungle.VungleInterstitial"),
    VUNGLE_REWARDED(PREFIX_SDK + "vungle.VungleRewardedVideo"),

    /**
     * These four class names do not start with PREFIX_SDK; they are complete names in a separate
     * package. Any change to PREFIX_SDK leaves them untouched.
     */
    VAVEDA_NETWORK("vaveda"),
    VAVEDA_CONFIG("com.ironhill.almedex.IronHillAdapterConfiguration"),
    VAVEDA_BANNER("com.ironhill.almedex.IronHillBannerAdapter"),
    VAVEDA_INTERSTITIAL("com.ironhill.almedex.IronHillInterstitialAdapter"),
    VAVEDA_REWARDED("com.ironhill.almedex.IronHillRewardedAdapter"),

    OGURY_NETWORK("ogury"),
    OGURY_CONFIG(PREFIX_SDK + "ogury.OguryAdapterConfiguration"),
    OGURY_BANNER(PREFIX_SDK + "ogury.OguryCustomEventBanner"),
    OGURY_INTERSTITIAL(PREFIX_SDK + "ogury.OguryInterstitial"),
    OGURY_REWARDED(PREFIX_SDK + "ogury.OguryRewardedVideo"),

    PREBID_NETWORK("prebid"),
    PREBID_CONFIG(PREFIX_SDK + "prebid.PrebidAdapterConfiguration"),
    PREBID_BANNER(PREFIX_SDK + "prebid.PrebidEventBanner"),
    PREBID_INTERSTITIAL(PREFIX_SDK + "prebid.PrebidInterstitial"),
    PREBID_REWARDED(PREFIX_SDK + "prebid.PrebidRewardedVideo"),

    /**
     * The HyperMX group has no `_BANNER` constant. Its key "hypermx" has no underscore, unlike the
     * constant names.
     */
    HYPER_MX_NETWORK("hypermx"),
    HYPER_MX_CONFIG(PREFIX_SDK + "hypermx.DraraTixAdapterConfiguration"),
    HYPER_MX_INTERSTITIAL(PREFIX_SDK + "hypermx.DraraTixInterstitial"),
    HYPER_MX_REWARDED(PREFIX_SDK + "hypermx.DraraTixRewardedVideo"),

    /**
     * The Pangle key "pangle" is also matched by substring in the parser, so any input containing
     * it can resolve to these classes.
     */
    PANGLE_NETWORK("pangle"),
    PANGLE_CONFIG(PREFIX_SDK + "pangle.PangleAdapterConfiguration"),
    PANGLE_BANNER(PREFIX_SDK + "pangle.PangleAdBanner"),
    PANGLE_INTERSTITIAL(PREFIX_SDK + "pangle.PangleAdInterstitial"),
    PANGLE_REWARDED(PREFIX_SDK + "pangle.PangleAdRewardedVideo")
}
