/*
 * Keeps a persisted boolean preference, through FAdsUtils, that marks pre-initialization as
 * cancelled; setting writes true, removing deletes the key, and the check reads it back.
 */
package com.lanbezo.admobmediation;

import android.app.Activity;

class PreInitFlags {
    private static final String CANCEL_PRE_INIT_KEY = "cancelPreInitialization";

    public static boolean isPreInitCancelled(Activity activity) {
        return FAdsUtils.getBooleanPref(activity, CANCEL_PRE_INIT_KEY);
    }

    public static void setPreInitCancelled(Activity activity) {
        FAdsUtils.putBooleanPref(activity, CANCEL_PRE_INIT_KEY, true);
    }

    public static void removePreInitCancelled(Activity activity) {
        FAdsUtils.removePref(activity, CANCEL_PRE_INIT_KEY);
    }
}
