/*
 * Resolves a mediation adapter class name to a display name for its ad network. getAdapterName
 * checks the caller-supplied override map first, then a built-in table that is built once on first
 * use, and otherwise falls back to the class name itself, so the result is never null. setEnabled
 * and setOverrideMap can be called at any time, and each takes effect on the next lookup.
 */
package app.nativead.mediation

/**
 * Maps mediation adapter class names to ad network names.
 */
object AdapterNames {
    /**
     * Caller-supplied entries consulted before the built-in table, so an entry here wins for the
     * same class name; null means no overrides. The map is held by reference, so later changes the
     * caller makes to it show up in lookups.
     */
    private var overrideMap: HashMap<String, String>? = null
    /**
     * Null until getAdapterMap first runs; after that the same map is reused.
     */
    private var adapterMap: HashMap<String, String>? = null
    /**
     * When false, getAdapterName skips both maps and returns its input as it came in.
     */
    private var enabled = true

    private fun buildAdapterMap(): HashMap<String, String> {
        // Keys are full class names and must match exactly; several keys share one network name,
        // e.g. the four Amazon entries all give "AmazonAPS".
        val m = HashMap<String, String>()
        m["com.google.ads.mediation.admob.AdMobAdapter"] = "AdMob"
        m["com.google.ads.mediation.customevent.amazon.AmazonCustomEventAdapter"] = "AmazonAPS"
        m["com.amazon.admob_adapter.APSAdMobCustomEvent"] = "AmazonAPS"
        m["com.amazon.admob_adapter.APSAdMobCustomBannerSingleEvent"] = "AmazonAPS"
        m["com.amazon.admob_adapter.APSAdMobCustomInterstitialSingleEvent"] = "AmazonAPS"
        m["com.applovin.mediation.ApplovinAdapter"] = "Applovin"
        m["com.google.ads.mediation.applovin.AppLovinMediationAdapter"] = "Applovin"
        m["com.google.ads.mediation.bidmachine.BidMachineAdapter"] = "BidMachine"
        m["com.google.ads.mediation.bidmachine.waterfall.BidMachineWaterfallAdapter"] =
            "BidMachine"
        m["com.google.ads.mediation.bidmachine.prebid.BidMachinePrebidAdapter"] = "BidMachine"
        m["com.google.ads.mediation.chartboost.ChartboostAdapter"] = "Chartboost"
        m["com.google.ads.mediation.chartboost.ChartboostMediationAdapter"] =
            "Chartboost"
        m["com.google.ads.mediation.fyber.FyberMediationAdapter"] = "DT Exchange"
        m["com.google.ads.mediation.facebook.FacebookMediationAdapter"] =
            "Facebook"
        m["com.draratix.android.DraraTixCustomEventBanner"] = "DraraTix"
        m["com.draratix.android.DraraTixCustomEventInterstitial"] = "DraraTix"
        m["com.draratix.android.DraraTixCustomEventRewarded"] = "DraraTix"
        m["com.google.ads.mediation.inmobi.InMobiAdapter"] = "InMobi"
        m["com.google.ads.mediation.inmobi.InMobiMediationAdapter"] = "InMobi"
        m["com.google.ads.mediation.ironsource.IronSourceAdapter"] = "IronSource"
        m["com.google.ads.mediation.ironsource.IronSourceMediationAdapter"] =
            "IronSource"
        m["com.google.ads.mediation.ironsource.IronSourceRewardedAdapter"] =
            "IronSource"
        m["com.google.ads.mediation.vungle.VungleMediationAdapter"] = "Liftoff"
        m["com.vungle.mediation.VungleAdapter"] = "Liftoff"
        m["com.google.ads.mediation.mytarget.MyTargetAdapter"] = "myTarget"
        m["com.google.ads.mediation.mytarget.MyTargetMediationAdapter"] =
            "myTarget"
        m["com.google.ads.mediation.mintegral.MintegralMediationAdapter"] =
            "Mintegral"
        m["com.ogury.mobileads.OguryBannerAdCustomEvent"] = "Ogury"
        m["com.ogury.mobileads.OguryInterstitialAdCustomEvent"] = "Ogury"
        m["com.ogury.mobileads.OguryOptinVideoAdCustomEvent"] = "Ogury"
        m["com.google.ads.mediation.openwrap.AdMobOpenWrapBannerCustomEventAdapter"] =
            "Openwrap"
        m["com.google.ads.mediation.openwrap.AdMobOpenWrapInterstitialCustomEventAdapter"] =
            "Openwrap"
        m["com.google.ads.mediation.openwrap.AdMobOpenWrapRewardedCustomEventAdapter"] =
            "Openwrap"
        m["com.google.ads.mediation.pangle.PangleMediationAdapter"] = "Pangle"
        m["com.google.ads.mediation.unity.UnityAdapter"] = "UnityAds"
        m["com.google.ads.mediation.unity.UnityMediationAdapter"] = "UnityAds"
        m["com.admob.mobileads.YandexBanner"] = "Yandex"
        m["com.admob.mobileads.YandexInterstitial"] = "Yandex"
        m["com.admob.mobileads.YandexRewarded"] = "Yandex"
        return m
    }

    private fun getAdapterMap(): HashMap<String, String> {
        // The first call builds and caches the table; later calls return the cached map.
        var m = adapterMap
        if (m == null) {
            m = buildAdapterMap()
            adapterMap = m
        }
        return m
    }

    fun getAdapterName(className: String?): String {
        if (!enabled || className == null) {
            // A null input yields an empty string, so callers never receive null.
            return className ?: ""
        }
        // Example: "com.vungle.mediation.VungleAdapter" gives "Liftoff" unless the override map
        // has its own entry for it; an unknown name such as "x.Y" comes back unchanged.
        return overrideMap?.get(className) ?: getAdapterMap()[className] ?: className
    }

    fun setOverrideMap(m: HashMap<String, String>?) {
        overrideMap = m
    }

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }
}
