/*
 * Starts the Vungle SDK with the app ID found under the "vungle" entry of a per-network settings
 * map. The callback given to the SDK only writes log lines, so success or failure changes no state
 * here.
 */
package com.almedex.fads;

import android.app.Activity;
import android.text.TextUtils;

import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

final class VungleNetwork {
    protected VungleNetwork() {
    }

    /**
     * Any exception, including one from a null settings map, is caught and logged, so callers
     * never see initialization errors.
     */
    public static void initialize(final Activity activity,
                                  final HashMap<String, Map<String, String>> costantEntity) {
        try {
            final Map<String, String> affiliateMap = costantEntity.get("vungle");
            final String appId = (affiliateMap != null
                    && affiliateMap.containsKey("appId")) ? affiliateMap.get("appId") : null;
            // A missing "vungle" entry, a missing "appId" key or an empty value skips
            // initialization without any log line.
            if (!TextUtils.isEmpty(appId)) {
                FAdsUtils.writeLogs("PRE_INIT_SDK: Vungle initializeNetwork ");
                // The SDK receives the application context rather than the activity itself.
                Vungle.init(appId, activity.getApplication(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        FAdsUtils.writeLogs("PRE_INIT_SDK: Vungle bidding initialization onSuccess ");
                    }

                    @Override
                    public void onError(VungleException exception) {
                        FAdsUtils.writeLogs("PRE_INIT_SDK: Vungle bidding initialization exception " + exception);
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String s) {
                        FAdsUtils.writeLogs("PRE_INIT_SDK: Vungle bidding initialization onAutoCacheAdAvailable " + s);
                    }
                });
            }
        } catch (Exception exception) {
            FAdsUtils.writeLogs("PRE_INIT_SDK: Vungle initializeNetwork error " + exception.getLocalizedMessage());
        }
    }
}
