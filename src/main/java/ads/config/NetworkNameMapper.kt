package ads.config

/**
 * Lookups match keys exactly, including case, so each spelling of a network needs its own key.
 */
object NetworkNameMapper {

    // Map input qiymatlari: hash map bo'lishi shart.
    private var customMap: HashMap<String, String>? = null

    // Map initiate service: yoqilgan holatda default map ishga tushadi.
    private var enabled: Boolean = true

    // Default map init
    private var defaultMap: HashMap<String, String>? = null
    /**
     * The map is built on first use and then reused. There is no locking, so two threads may each
     * build one, with identical contents.
     */
    private fun getDefaultMap(): HashMap<String, String> {
        return defaultMap ?: createDefaultMap().also {
            defaultMap = it
        }
    }

    private fun createDefaultMap(): HashMap<String, String> {
        // Several raw names map to one display name. An unlisted spelling, such as "ADMOB", is
        // returned unmapped.
        return hashMapOf(
            // AdMob
            "admob" to "AdMob",
            "ADMOB_BIDDING" to "AdMob",
            "Google AdMob" to "AdMob",
            "Google AdMob Native" to "AdMob",
            // Amazon
            "amazon" to "AmazonAPS",
            "AMAZON_MARKETPLACE_NETWORK" to "AmazonAPS",
            // Applovin
            "AppLovin" to "Applovin",
            "applovin" to "Applovin",
            "APPLOVIN_NETWORK" to "Applovin",
            "APPLOVIN_EXCHANGE" to "Applovin Exchange",
            // Algorix
            "AlgoriX" to "Algorix",
            "Algorix" to "Algorix",
            "AlgorixMediationAdapter" to "Algorix",
            // Bidmachine
            "BidMachine" to "BidMachine",
            "BM_mraid" to "BidMachine",
            // Chartboost
            "Chartboost" to "Chartboost",
            "CHARTBOOST_NETWORK" to "Chartboost",
            // DTExchange
            "DT Exchange" to "DT Exchange",
            "inneractive" to "DT Exchange",
            // Facebook
            "Facebook" to "Facebook",
            "facebook" to "Facebook",
            "FACEBOOK_NETWORK" to "Facebook",
            // Google Ad Manager
            "Google Ad Manager" to "Google Ad Manager",
            "GOOGLE_AD_MANAGER_NETWORK" to "Google Ad Manager",
            // DraraTix
            "DraraTix" to "DraraTix",
            // Inmobi
            "InMobi" to "InMobi",
            "inmobi" to "InMobi",
            "INMOBI_BIDDING" to "InMobi",
            // IronSource
            "ironSource" to "IronSource",
            "ironsource" to "IronSource",
            "IRONSOURCE_NETWORK" to "IronSource",
            // Liftoff (Vungle)
            "Liftoff Monetize" to "Liftoff",
            "vungle" to "Liftoff",
            "VUNGLE_BIDDING" to "Liftoff",
            // Mintegral
            "Mintegral" to "Mintegral",
            "MINTEGRAL_BIDDING" to "Mintegral",
            // Mopub
            "mopub" to "MoPub",
            // myTarget
            "myTarget" to "myTarget",
            // Maticoo Ads
            "MaticooMediationAdapter" to "zMaticooads",
            "Maticoo" to "zMaticooads",
            "Maticooads" to "zMaticooads",
            // RenlaRix
            "RenlaRix" to "RenlaRix",
            "Renlarix" to "RenlaRix",
            "RENLARIX_BIDDING" to "RenlaRix",
            "RENLARIX" to "RenlaRix",
            "RenlaRixMediationAdapter" to "RenlaRix",
            // Moloco
            "Moloco" to "Moloco",
            "MolocoMediationAdapter" to "Moloco",
            // Ogury
            "Ogury" to "Ogury",
            "ogury" to "Ogury",
            // Pubmatic (OpenWrap)
            "OpenWrap" to "Openwrap",
            "ALPubMaticOpenWrapMediationAdapter" to "Openwrap",
            "Pubmatic" to "Openwrap",
            "PubMatic" to "Openwrap",
            // Pangle
            "Pangle" to "Pangle",
            "TIKTOK_BIDDING" to "Pangle",
            // Smaato
            "Smaato" to "Smaato",
            "smaato" to "Smaato",
            // Unity ads
            "unity" to "UnityAds",
            "Unity Ads" to "UnityAds",
            "UNITY_BIDDING" to "UnityAds",
            "unityads" to "UnityAds",
            // Yandex Ads
            "Yandex" to "Yandex"
        )
    }

    /**
     * Berilgan input network nomini mapping qiladi.
     * Agar custom map mavjud bo'lsa, avval undan qidiriladi.
     * Agar topilmasa, default map dan qidiriladi.
     * Agar topilmasa (yoki enabled = false) bo'lsa, inputNetwork o'zgarmay qaytariladi.
     */
    fun mapNetworkName(inputNetwork: String?): String {
        // A null input always yields "", whether mapping is enabled or not. When enabled,
        // customMap entries win over default ones for the same key, and unknown names come back
        // unchanged.
        if (!enabled || inputNetwork == null) return inputNetwork ?: ""
        // Avval custom map dan qidirish
        customMap?.get(inputNetwork)?.let { return it }
        // Agar custom map dan topilmasa, default map dan qidiriladi
        return getDefaultMap()[inputNetwork] ?: inputNetwork
    }

    /**
     * Custom map ni set qiladi.
     * Agar null berilsa, custom map ishlatilmaydi va faqat default map ishga tushadi.
     */
    fun setCustomMap(map: HashMap<String, String>?) {
        // The caller's map is kept by reference, so later changes to it affect lookups. Null falls
        // back to the default map only.
        customMap = map
    }

    /**
     * Map initiate service ni yoqish yoki o'chirish.
     * Agar false bo'lsa, mapping amalga oshirilmaydi va Network name o'zgarishsiz qaytariladi.
     */
    fun setEnabled(isEnabled: Boolean) {
        // Disabling keeps both maps, so re-enabling resumes mapping with the same entries.
        enabled = isEnabled
    }
}
