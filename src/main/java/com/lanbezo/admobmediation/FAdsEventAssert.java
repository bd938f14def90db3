package com.lanbezo.admobmediation;

import android.app.Activity;

import java.util.HashMap;

/**
 * With event asserts on in the config, tells the host once that the module started, so a missing
 * event pipeline shows.
 */
final class FAdsEventAssert {
    private FAdsEventAssert() {
    }

    static void start(Activity activity, FAdsThreadRunner runner, FAdsAdmobMediationListener listener) {
        runner.runOnUiThread(() -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "event_assert");
            FAdsUtils.addCommonParams(params);
            listener.FAdsEvent("ad_assert", params, FAdsPriority.DEFAULT.getPriority());
            return kotlin.Unit.INSTANCE;
        });
    }
}
