package com.lanbezo.applovinmax;

import android.app.Activity;

/**
 * Helper class to manage the pre-initialization cancellation flag.
 */
class PreInitHelper {

    /**
     * Checks whether the pre-initialization cancellation flag is set.
     *
     * @param activity The activity to check
     * @return true if the cancellation flag is set
     */
    static boolean isPreInitCancelled(Activity activity) {
        // Both methods use this key string, so changing it in one method alone breaks the other.
        return AdsUtils.checkFlagExists(activity, "cancelPreInitialization");
    }

    /**
     * Removes the pre-initialization cancellation flag.
     *
     * @param activity The activity to clean up
     */
    static void cancelPreInit(Activity activity) {
        AdsUtils.removeKey(activity, "cancelPreInitialization");
    }
}
