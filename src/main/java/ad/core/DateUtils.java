/*
 * Answers two device checks from a Context: whether telephony hardware is present, and whether
 * fine or coarse location permission is granted. A null context makes either check false.
 */
package ad.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device checks for the MRAID features that need a phone or the location.
 */
public final class DateUtils {
    private DateUtils() {
    }

    public static boolean canSendSmsOrCall(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean canUseLocation(Context context) {
        // Either permission is enough: coarse is checked only when fine is not granted.
        return context != null
                && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
