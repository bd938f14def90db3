// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAdBase {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) { super(adUnitId, MaxAdFormat.REWARDED, activity); }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) INSTANCES.put(adUnitId, ad = new MaxRewardedAd(adUnitId, activity));
        return ad;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Context context) { return getInstance(adUnitId, (Activity) null); }

    @Override
    void onShown(MaxAd ad) {
        if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
    }
}
