/*
 * Reads the JSON under a Bundle's "parameter" key into a Bundle of strings, and merges Bundles so
 * that override keys win.
 */
package ads.core

import android.os.Bundle
import com.google.ads.mediation.bidmachine.BidMachineUtils
import org.json.JSONObject

object BundleUtils {
    @JvmStatic
    fun Bundle.parseParameterBundle(): Bundle? = BidMachineUtils.getString(this, "parameter").parseJsonToBundle()

    /**
     * Blank or malformed JSON gives null, and entries that are JSON null or print as blank or
     * "null" are skipped.
     */
    private fun String?.parseJsonToBundle(): Bundle? = try {
        if (this == null || isBlank()) null
        else { val j = JSONObject(this); Bundle().apply { j.keys().forEach { k -> if(!j.isNull(k)){ val v = j.get(k); val s = v.toString(); if(s.isNotBlank() && s != "null") putString(k, v.toString()) } } } }
    } catch(_: Exception){ null }

    @JvmStatic
    fun mergeBundles(overrides: Bundle?, defaults: Bundle?): Bundle = Bundle().apply { defaults?.let { putAll(it) }; overrides?.let { putAll(it) } }
}
