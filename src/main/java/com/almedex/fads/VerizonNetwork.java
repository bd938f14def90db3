/*
 * Starts the Verizon ads SDK when the "verizon" entry of the network parameter map holds a
 * non-empty siteId, and otherwise does nothing.
 */
package com.almedex.fads;

import android.app.Activity;
import android.text.TextUtils;

import com.verizon.ads.VASAds;

import java.util.HashMap;
import java.util.Map;

final class VerizonNetwork {

    protected VerizonNetwork() {}

    /**
     * A missing Verizon class raises NoClassDefFoundError, which is an Error rather than an
     * Exception and so needs its own catch; both kinds are logged and swallowed.
     */
    public static void initialize(Activity activity, HashMap<String, Map<String, String>> networkParams) {
        try {
            Map<String, String> verizonParams = networkParams.get("verizon");
            if (verizonParams != null && verizonParams.containsKey("siteId")) {
                String siteId = verizonParams.get("siteId");
                if (!TextUtils.isEmpty(siteId)) {
                    FAdsUtils.writeLogs("PRE_INIT_SDK: Verizon initializeNetwork ");
                    // The SDK is given the activity's Application, not the activity itself.
                    VASAds.initialize(activity.getApplication(), siteId);
                }
            }
        }  catch (NoClassDefFoundError error) {
            FAdsUtils.writeLogs("PRE_INIT_SDK: Verizon initializeNetwork NoClassDefFoundError error " + error.getLocalizedMessage());
        } catch (Exception exception) {
            FAdsUtils.writeLogs("PRE_INIT_SDK: Verizon initializeNetwork error " + exception.getLocalizedMessage());
        }
    }
}
