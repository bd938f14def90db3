// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), which is not served
// here: plain. Registration works; a bid request answers through its callback, on the main
// looper, with a response for the slot asked for.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize size;
    public DTBAdRequest(DTBAdNetworkInfo networkInfo) { }
    public void setSizes(DTBAdSize... sizes) { size = sizes.length > 0 ? sizes[0] : null; }
    public void loadAd(DTBAdCallback callback) {
        final DTBAdSize asked = size;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (asked == null) callback.onFailure(new AdError("no size"));
            else callback.onSuccess(new DTBAdResponse(asked));
        });
    }
    public void stop() { }
}
