/*
 * Builds, on first use, a set of records holding name, SDK version and adapter version for ad
 * networks mediated through AdMob, then logs them as one sorted block. Each version is read by
 * reflection, so the code still runs when a network's SDK or adapter is not on the classpath.
 * printVersions is the entry point: it asks getAdapterVersions for the set, which calls
 * populateAdapterVersions only while the set is empty. populateAdapterVersions uses three helpers:
 * one reads a public static String field, one calls a static no-argument method, and one calls a
 * method on a newly built instance. Each network has its own try block, so a failure for one
 * network drops only that network's record.
 */
package com.lanbezo.admobmediation.networks.utils

import com.lanbezo.admobmediation.FAdsUtils.log
import com.google.ads.mediation.openwrap.AdMobOpenWrapAdapter
import com.google.android.gms.ads.VersionInfo
import java.lang.reflect.InvocationTargetException
import java.util.HashSet

class AdapterVersionCollector : VersionPrinter {

    /**
     * Shared cache, written only by populateAdapterVersions and read through getAdapterVersions.
     * Because it is a HashSet of data-class records, two entries with the same name and both
     * versions collapse into one, and insertion order is lost, which is why printVersions sorts.
     */
    private val adapterVersions: HashSet<AdapterVersion> = HashSet<AdapterVersion>()

    /**
     * Returns the value of a public static field, or null when the class or field is missing or
     * inaccessible; the failure is logged, not thrown. get(null) works only on static fields. The
     * cast makes any non-String value throw ClassCastException out of this method, and the
     * caller's catch of Exception then skips that network.
     */
    private fun readStaticField(clsName : String, fieldName : String) :String?  {
        try {
            return Class.forName(clsName).getField(fieldName).get(null) as String?
        } catch (e : ClassNotFoundException) {
            log("[FAdsPrintVersion] getVersionFromConstant ClassNotFoundException: ${e.localizedMessage}")
        } catch (e : NoSuchFieldException) {
            log("[FAdsPrintVersion] getVersionFromConstant NoSuchFieldException: ${e.localizedMessage}")
        } catch (e : IllegalAccessException) {
            log("[FAdsPrintVersion] getVersionFromConstant IllegalAccessException: ${e.localizedMessage}")
        }
        return null
    }

    /**
     * Lazily fills up the set of adapter versions
     */
    private fun getAdapterVersions() : HashSet<AdapterVersion> {
        // An empty set triggers population again, so if every network's block fails, the
        // reflection work is repeated on each later call. Once any record exists, the set is
        // reused as it is.
        if (adapterVersions.isEmpty()) {
            populateAdapterVersions()
        }
        return adapterVersions
    }

    /**
     * A helper that returns null does not drop a network: the record is still added with a null
     * version, which prints as "Not found". A record is skipped only when something escapes the
     * helpers, such as a NoClassDefFoundError while loading a linked class or a ClassCastException
     * from a cast.
     */
    private fun populateAdapterVersions() {
        try {
            adapterVersions.add(
                AdapterVersion(
                    "Applovin",
                    readStaticField("com.applovin.sdk.AppLovinSdk","VERSION"),
                    readStaticField("com.applovin.mediation.BuildConfig", "ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "AmazonAPS",
                    getVersionFromMethod("com.amazon.aps.ads.Aps","getSdkVersion"),
                    getVersionFromMethod("com.amazon.admob_adapter.APSAdMobAdapter","getVersion")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        // Unlike the static lookups, the adapter version here comes from a new instance of a.h
        // built with its no-argument constructor, and method b is then called on that instance.
        try {
            adapterVersions.add(
                AdapterVersion(
                    "BidMachine",
                    readStaticField("io.bidmachine.BidMachine","VERSION"),
                    getVersionFromInstance("a.h","b")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "Chartboost",
                    getVersionFromMethod("com.chartboost.sdk.Chartboost","getSDKVersion"),
                    readStaticField("com.google.ads.mediation.chartboost.BuildConfig","ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "Facebook",
                    readStaticField("com.facebook.ads.BuildConfig","VERSION_NAME"),
                    readStaticField("com.google.ads.mediation.facebook.BuildConfig", "ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            // AdMob's adapter field is a fixed literal, so this record never prints "Not found"
            // for the adapter.
            adapterVersions.add(
                AdapterVersion(
                    "AdMob",
                    getVersionFromMethod("com.google.android.gms.ads.MobileAds","getVersion"),
                    "No adapter needed"
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "UnityAds",
                    readStaticField("com.unity3d.ads.BuildConfig","VERSION_NAME"),
                    readStaticField("com.google.ads.mediation.unity.BuildConfig","ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "Liftoff (Vungle)",
                    readStaticField("com.vungle.ads.BuildConfig","VERSION_NAME"),
                    readStaticField("com.vungle.mediation.BuildConfig","ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "IronSource",
                    getVersionFromMethod("com.ironsource.sdk.utils.SDKUtils", "getSDKVersion"),
                    readStaticField("com.google.ads.mediation.ironsource.BuildConfig", "ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "DT Exchange (Fyber)",
                    getVersionFromMethod("com.fyber.inneractive.sdk.external.InneractiveAdManager", "getVersion"),
                    readStaticField("com.google.ads.mediation.fyber.BuildConfig", "ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "Mintegral",
                    readStaticField("com.mbridge.msdk.out.MBConfiguration","SDK_VERSION"),
                    readStaticField("com.google.ads.mediation.mintegral.BuildConfig", "ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "InMobi",
                    getVersionFromMethod("com.inmobi.sdk.InMobiSdk","getVersion"),
                    readStaticField("com.google.ads.mediation.inmobi.BuildConfig", "ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }


        // For Ogury, and for Yandex below, the adapter version is read from a VERSION_NAME field
        // instead of ADAPTER_VERSION.
        try {
            adapterVersions.add(
                AdapterVersion(
                    "Ogury",
                    getVersionFromMethod("com.ogury.sdk.Ogury","getSdkVersion"),
                    readStaticField("com.admob.mobileads.BuildConfig", "VERSION_NAME")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        // OpenWrap Networks Support
        try {
            // This direct reference to the adapter class means that a missing class raises
            // NoClassDefFoundError here. The catch below then skips the whole Openwrap record,
            // instead of adding one with null versions as the other networks would.
            AdMobOpenWrapAdapter().getVersionInfo()

            adapterVersions.add(
                AdapterVersion(
                    "Openwrap",
                    readStaticField("com.pubmatic.sdk.openwrap.BuildConfig", "VERSION_NAME"),
                    getVersionFromInstance("com.google.ads.mediation.openwrap.AdMobOpenWrapAdapter", "getVersionInfo")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill (Openwrap), error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "Bytedance (Pangle)",
                    readStaticField("com.bytedance.sdk.openadsdk.BuildConfig", "VERSION_NAME"),
                    readStaticField("com.google.ads.mediation.pangle.BuildConfig", "ADAPTER_VERSION")
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }

        try {
            adapterVersions.add(
                AdapterVersion(
                    "Yandex",
                    getVersionFromMethod("com.yandex.mobile.ads.common.MobileAds","getLibraryVersion"),
                    readStaticField("com.yandex.mobile.ads.adapter.admob.BuildConfig", "VERSION_NAME"),
                )
            )
        } catch (e : NoClassDefFoundError) {
            log("Adapter/SDK not found: ${e.localizedMessage}")
        } catch (e : Exception) {
            log("AdapterVersions fill, error: ${e.localizedMessage}")
        }
    }

    /**
     * Creates an instance through the class's declared no-argument constructor and calls a method
     * declared on that class itself, since getDeclaredMethod ignores inherited methods. A missing
     * constructor or method raises NoSuchMethodException, which is logged, and the method returns
     * null. Errors not caught here, such as InstantiationException, propagate to
     * populateAdapterVersions.
     */
    private fun getVersionFromInstance(className: String, methodName: String) : String? {
        try {
            val cls = Class.forName(className)
            val clsInstance = cls.getDeclaredConstructor().newInstance()
            val method = cls.getDeclaredMethod(methodName)

            // Some methods return a VersionInfo instance instead of a string
            return if (method.invoke(clsInstance) is VersionInfo) {
                (method.invoke(clsInstance) as VersionInfo).toString()
            } else {
                // Reached only when the result is not a VersionInfo. A null result passes the cast
                // as null, while any other non-String type throws ClassCastException, which is not
                // caught here.
                method.invoke(clsInstance) as String?
            }

        } catch (e: ClassNotFoundException) {
            log("[FAdsPrintVersion] getVersionFromMethodWithNewInstance ClassNotFoundException: ${e.localizedMessage}")
        } catch (e: NoSuchMethodException) {
            log("[FAdsPrintVersion] getVersionFromMethodWithNewInstance NoSuchFieldException: ${e.localizedMessage}")
        } catch (e: IllegalAccessException) {
            log("[FAdsPrintVersion] getVersionFromMethodWithNewInstance IllegalAccessException: ${e.localizedMessage}")
        } catch (e: InvocationTargetException) {
            log("[FAdsPrintVersion] getVersionFromMethodWithNewInstance InvocationTargetException: ${e.localizedMessage}")
        }
        return null
    }

    /**
     * Builds one multi-line string between two separator lines and logs it in a single call. Each
     * record gets one line; for example, a null adapter version gives "Network: X, SDK = 1.2.3,
     * Adapter = Not found".
     */
    override fun printVersions() {
        val strBuilder = StringBuilder()

        strBuilder.append("=================================================\nFAds v4 (Admob mediation) adapter versions:\n")

        // sortedWith copies the set into a new list ordered by name, so the output order is stable
        // even though the HashSet has none; the cached set itself is not reordered.
        getAdapterVersions().sortedWith(compareBy { it.name }).forEach{
            strBuilder.append(
                "\nNetwork: ${it.name}, " +
                        "SDK = ${it.sdkVersion ?: "Not found"}, " +
                        "Adapter = ${it.adapterVersion ?: "Not found"}")
        }

        strBuilder.append("\n=================================================")

        log("[FAdsPrintVersion]\n${strBuilder}")

    }

    /**
     * Calls a public static no-argument method and returns its result as a string. It returns null
     * and logs a line when the class or method is missing, access fails, or the method itself
     * throws. getMethod also finds inherited public methods. invoke(null) needs the method to be
     * static; otherwise it throws NullPointerException, which is not caught here.
     */
    private fun getVersionFromMethod(className: String, methodName: String) : String? {
        try {
            val method = Class.forName(className).getMethod(methodName)

            // Some methods return a VersionInfo instance instead of a string
            return if (method.invoke(null) is VersionInfo) {
                (method.invoke(null) as VersionInfo).toString()
            } else {
                // Reached only when the result is not a VersionInfo. A null result passes the cast
                // as null; any other non-String type throws ClassCastException to the caller.
                method.invoke(null) as String?
            }

        } catch (e: ClassNotFoundException) {
            log("[FAdsPrintVersion] getVersionFromMethod ClassNotFoundException: ${e.localizedMessage}")
        } catch (e: NoSuchMethodException) {
            log("[FAdsPrintVersion] getVersionFromMethod NoSuchFieldException: ${e.localizedMessage}")
        } catch (e: IllegalAccessException) {
            log("[FAdsPrintVersion] getVersionFromMethod IllegalAccessException: ${e.localizedMessage}")
        } catch (e: InvocationTargetException) {
            log("[FAdsPrintVersion] getVersionFromMethod InvocationTargetException: ${e.localizedMessage}")
        }
        return null
    }

    /**
     * Record for one network; either version is null when its lookup failed. Data-class equality
     * over all three fields is what lets the HashSet drop exact duplicates.
     */
    private data class AdapterVersion(
        val name : String,
        val sdkVersion : String?,
        val adapterVersion: String?
    )

}
