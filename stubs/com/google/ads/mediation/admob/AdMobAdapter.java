// Stand-in for Google Mobile Ads SDK's AdMob adapter class, named as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
