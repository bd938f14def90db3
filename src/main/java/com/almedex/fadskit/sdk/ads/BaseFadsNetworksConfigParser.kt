/*
 * Turns a network key into a NetworksDataNames record by comparing it, ignoring case, with the
 * `_NETWORK` keys of FadsMediationNetworkFullNames. The record holds the configuration class name
 * plus the banner, interstitial and rewarded adapter class names for that network. The private
 * constructor leaves the companion function as the only entry point, so callers use it statically.
 * The `when` branches are tried from top to bottom and the first match wins. Three networks also
 * match by substring. A format with no enum constant gets an empty string, and an unmatched key
 * gets null.
 */
package com.almedex.fadskit.sdk.ads

import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames.*
import com.almedex.fadskit.sdk.models.NetworksDataNames

class BaseFadsNetworksConfigParser private constructor() {

    companion object {

        /**
         * Despite the parameter name, the argument is compared with short network keys such as
         * "admob", not with class names. Any input matching no branch returns null, and that
         * includes an empty string. For example, "AdMob" equals "admob" when case is ignored, so
         * the call returns the five ADMOB_* texts. The networkName field always holds the enum's
         * lowercase key rather than the caller's spelling.
         */
        fun getAdapterConfigClassNameByNetworkType(className: String): NetworksDataNames? {
            return when {
                // Most branches use only a case-insensitive equality check, so surrounding spaces
                // or extra characters make the match fail.
                className.equals(
                    ADMOB_NETWORK.text,
                    ignoreCase = true
                ) -> NetworksDataNames(
                    adapterConfigurationName = ADMOB_CONFIG.text,
                    networkName = ADMOB_NETWORK.text,
                    bannerAdapterName = ADMOB_BANNER.text,
                    interstitialAdapterName = ADMOB_INTERSTITIAL.text,
                    rewardedVideoAdapterName = ADMOB_REWARDED.text
                )
                // FadsMediationNetworkFullNames defines no AMAZON_REWARDED constant, so this
                // record's rewarded slot is an empty string instead of a class name.
                className.equals(AMAZON_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        adapterConfigurationName = AMAZON_CONFIG.text,
                        networkName = AMAZON_NETWORK.text,
                        bannerAdapterName = AMAZON_BANNER.text,
                        interstitialAdapterName = AMAZON_INTERSTITIAL.text,
                        rewardedVideoAdapterName = ""
                    )
                }
                className.equals(
                    ADCOLONY_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = ADCOLONY_CONFIG.text,
                    networkName = ADCOLONY_NETWORK.text,
                    bannerAdapterName = ADCOLONY_BANNER.text,
                    interstitialAdapterName = ADCOLONY_INTERSTITIAL.text,
                    rewardedVideoAdapterName = ADCOLONY_REWARDED.text
                )
                className.equals(
                    APPLOVIN_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = APPLOVIN_CONFIG.text,
                    networkName = APPLOVIN_NETWORK.text,
                    bannerAdapterName = APPLOVIN_BANNER.text,
                    interstitialAdapterName = APPLOVIN_INTERSTITIAL.text,
                    rewardedVideoAdapterName = APPLOVIN_REWARDED.text
                )
                className.equals(
                    BIDMACHINE_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = BIDMACHINE_CONFIG.text,
                    networkName = BIDMACHINE_NETWORK.text,
                    bannerAdapterName = BIDMACHINE_BANNER.text,
                    interstitialAdapterName = BIDMACHINE_INTERSTITIAL.text,
                    rewardedVideoAdapterName = BIDMACHINE_REWARDED.text
                )
                className.equals(
                    CHARTBOOST_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = CHARTBOOST_CONFIG.text,
                    networkName = CHARTBOOST_NETWORK.text,
                    bannerAdapterName = CHARTBOOST_BANNER.text,
                    interstitialAdapterName = CHARTBOOST_INTERSTITIAL.text,
                    rewardedVideoAdapterName = CHARTBOOST_REWARDED.text
                )
                className.equals(
                    FACEBOOK_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = FACEBOOK_CONFIG.text,
                    networkName = FACEBOOK_NETWORK.text,
                    bannerAdapterName = FACEBOOK_BANNER.text,
                    interstitialAdapterName = FACEBOOK_INTERSTITIAL.text,
                    rewardedVideoAdapterName = FACEBOOK_REWARDED.text
                )
                // The FYBER_NETWORK key is "inneractive", so an input of "fyber" falls through to
                // null.
                className.equals(
                    FYBER_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = FYBER_CONFIG.text,
                    networkName = FYBER_NETWORK.text,
                    bannerAdapterName = FYBER_BANNER.text,
                    interstitialAdapterName = FYBER_INTERSTITIAL.text,
                    rewardedVideoAdapterName = FYBER_REWARDED.text
                )
                // No IRONSOURCE_BANNER constant exists, so this record's banner slot is left as an
                // empty string.
                className.equals(
                    IRONSOURCE_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = IRONSOURCE_CONFIG.text,
                    networkName = IRONSOURCE_NETWORK.text,
                    bannerAdapterName = "",
                    interstitialAdapterName = IRONSOURCE_INTERSTITIAL.text,
                    rewardedVideoAdapterName = IRONSOURCE_REWARDED.text
                )
                className.equals(
                    SMAATO_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = SMAATO_CONFIG.text,
                    networkName = SMAATO_NETWORK.text,
                    bannerAdapterName = SMAATO_BANNER.text,
                    interstitialAdapterName = SMAATO_INTERSTITIAL.text,
                    rewardedVideoAdapterName = SMAATO_REWARDED.text
                )
                // The UNITY_NETWORK key is "unityads", so a bare "unity" matches nothing and
                // returns null.
                className.equals(
                    UNITY_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = UNITY_CONFIG.text,
                    networkName = UNITY_NETWORK.text,
                    bannerAdapterName = UNITY_BANNER.text,
                    interstitialAdapterName = UNITY_INTERSTITIAL.text,
                    rewardedVideoAdapterName = UNITY_REWARDED.text
                )
                className.equals(
                    VERIZON_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = VERIZON_CONFIG.text,
                    networkName = VERIZON_NETWORK.text,
                    bannerAdapterName = VERIZON_BANNER.text,
                    interstitialAdapterName = VERIZON_INTERSTITIAL.text,
                    rewardedVideoAdapterName = VERIZON_REWARDED.text
                )
                // The second test accepts any input that contains "vungle" anywhere, such as
                // "vungle_v6". It runs before the Vaveda and Pangle tests, so an input containing
                // both "vungle" and "pangle" resolves here.
                className.equals(
                    VUNGLE_NETWORK.text,
                    ignoreCase = true
                ) || className.contains(
                    VUNGLE_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = VUNGLE_CONFIG.text,
                    networkName = VUNGLE_NETWORK.text,
                    bannerAdapterName = VUNGLE_BANNER.text,
                    interstitialAdapterName = VUNGLE_INTERSTITIAL.text,
                    rewardedVideoAdapterName = VUNGLE_REWARDED.text
                )
                // Like Vungle, this branch matches by substring, so "vaveda2" also lands here. The
                // class names it returns come from the VAVEDA_* constants, which are full names
                // outside PREFIX_SDK.
                className.equals(
                    VAVEDA_NETWORK.text,
                    ignoreCase = true
                ) || className.contains(
                    VAVEDA_NETWORK.text,
                    ignoreCase = true
                ) -> NetworksDataNames(
                    adapterConfigurationName = VAVEDA_CONFIG.text,
                    networkName = VAVEDA_NETWORK.text,
                    bannerAdapterName = VAVEDA_BANNER.text,
                    interstitialAdapterName = VAVEDA_INTERSTITIAL.text,
                    rewardedVideoAdapterName = VAVEDA_REWARDED.text
                )
                // No HYPER_MX_BANNER constant exists, so the banner slot is empty. The key to
                // match is "hypermx", written without an underscore.
                className.equals(
                    HYPER_MX_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = HYPER_MX_CONFIG.text,
                    networkName = HYPER_MX_NETWORK.text,
                    bannerAdapterName = "",
                    interstitialAdapterName = HYPER_MX_INTERSTITIAL.text,
                    rewardedVideoAdapterName = HYPER_MX_REWARDED.text
                )
                className.equals(
                    OGURY_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = OGURY_CONFIG.text,
                    networkName = OGURY_NETWORK.text,
                    bannerAdapterName = OGURY_BANNER.text,
                    interstitialAdapterName = OGURY_INTERSTITIAL.text,
                    rewardedVideoAdapterName = OGURY_REWARDED.text
                )
                // This branch matches by exact key only, so "prebid" matches but "prebid-server"
                // returns null.
                className.equals(
                    PREBID_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = PREBID_CONFIG.text,
                    networkName = PREBID_NETWORK.text,
                    bannerAdapterName = PREBID_BANNER.text,
                    interstitialAdapterName = PREBID_INTERSTITIAL.text,
                    rewardedVideoAdapterName = PREBID_REWARDED.text
                )
                // This is the last branch, so its substring test is reached only when every
                // earlier branch failed. For example, "mypangle" maps to Pangle, while
                // "vungle-pangle" was already taken by the Vungle branch.
                className.equals(
                    PANGLE_NETWORK.text,
                    ignoreCase = true
                ) || className.contains(
                    PANGLE_NETWORK.text,
                    ignoreCase = true
                ) ->  NetworksDataNames(
                    adapterConfigurationName = PANGLE_CONFIG.text,
                    networkName = PANGLE_NETWORK.text,
                    bannerAdapterName = PANGLE_BANNER.text,
                    interstitialAdapterName = PANGLE_INTERSTITIAL.text,
                    rewardedVideoAdapterName = PANGLE_REWARDED.text
                )
                else -> null
            }
        }
    }
}
