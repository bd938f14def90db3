/*
 * Routes initialization and the enabled check through one shared SdkCore, giving it the
 * application context.
 */
package ad.core;

import android.content.Context;

public final class AdSdkHolder {

    private static SdkCore manager = new SdkCore();

    public static void init(Context context) {
        manager.init(context.getApplicationContext());
    }

    public static boolean isEnabled() {
        return manager.isEnabled();
    }

}
