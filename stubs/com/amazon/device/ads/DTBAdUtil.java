// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), which is not served
// here: plain. The AdMob request bundles carry the slot and size asked for.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    public static Bundle createAdMobBannerRequestBundle(String slotUuid, int width, int height) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_custom_event_slot_uuid", slotUuid);
        bundle.putInt("amazon_custom_event_width", width);
        bundle.putInt("amazon_custom_event_height", height);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUuid) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_custom_event_slot_uuid", slotUuid);
        bundle.putBoolean("amazon_custom_event_is_interstitial", true);
        return bundle;
    }
}
