/*
 * Marker type with no members, used to tag interstitial implementations.
 */
package com.almedex.fadskit.sdk.interstitial

interface FadsInterstitial
