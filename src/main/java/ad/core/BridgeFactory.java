/*
 * Builds an AdWebBridge from a handler, context, ratio calculator and float callback, passing each
 * argument through unchanged.
 */
package ad.core;

import android.content.Context;
import android.os.Handler;

public class BridgeFactory {
    public AdWebBridge create(Handler handler, Context context, RatioCalculator ratioCalculator, FloatCallback floatCallback) {
        return new AdWebBridge(handler, context, ratioCalculator, floatCallback);
    }
}
