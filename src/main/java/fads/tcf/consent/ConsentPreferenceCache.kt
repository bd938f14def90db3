/*
 * Holds consent texts, an id, a flag and a JSON object in volatile fields, and exposes them
 * through read-only getters. The text getters turn null into an empty string. clearCache resets
 * the fields under the object's own lock. currentId and flag read under that same lock, while the
 * other getters read the volatile fields directly.
 */
package fads.tcf.consent

import org.json.JSONObject

object ConsentPreferenceCache {
    @Volatile
    private var cachedJson: JSONObject? = null

    @Volatile
    private var cachedId: String? = null

    @Volatile
    private var cachedVendorText: String? = ""

    @Volatile
    private var cachedAcceptAllText: String? = ""

    @Volatile
    private var cachedSettingsText: String? = ""

    @Volatile
    private var cachedAcceptText: String? = ""

    @Volatile
    private var cachedPolicyText: String? = ""

    @Volatile
    private var cachedPartnerText: String? = ""

    @Volatile
    private var cachedFlag: Boolean? = null

    /**
     * Counts the top-level keys of cachedJson with JSONObject.length(). For example, three keys
     * give "3", and no JSON gives "".
     */
    val vendorCount: String
        get() = cachedJson?.length()?.toString().orEmpty()

    val policyText: String
        get() = cachedPolicyText.orEmpty()

    /**
     * The text fields go back to "" rather than null, which matches their initial values.
     */
    fun clearCache() {
        synchronized(this) {
            cachedJson = null
            cachedId = null
            cachedVendorText = ""
            cachedAcceptAllText = ""
            cachedSettingsText = ""
            cachedAcceptText = ""
            cachedPolicyText = ""
            cachedPartnerText = ""

        }
    }

    val partnerText: String
        get() = cachedPartnerText.orEmpty()

    val vendorText: String
        get() = cachedVendorText.orEmpty()

    val currentId: String?
        get() = synchronized(this) { cachedId }

    val acceptText: String
        get() = cachedAcceptText.orEmpty()

    val settingsText: String
        get() = cachedSettingsText.orEmpty()

    @get:Synchronized
    val flag: Boolean?
        get() = cachedFlag

    val acceptAllText: String
        get() = cachedAcceptAllText.orEmpty()
}
