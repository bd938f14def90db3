/*
 * Keeps one boolean flag under a single key through FAdsUtils storage, so a caller can set, test
 * and remove it to decide whether SDK pre-initialization is cancelled; each call also writes a log
 * line.
 */
package com.almedex.fads;

import android.app.Activity;

/**
 * Stores on disk a flag that cancels SDK pre-initialization.
 */
class SafetyCatch {
    /**
     * The same key is used by all three methods, so renaming it leaves an already stored flag
     * unread.
     */
    private static final String KEY_CANCEL_FLAG = "cancelPreInitialization";

    public static boolean isFlagPreInitExistOnDisk(Activity activity) {
        boolean isErrorState = FAdsUtils.checkIfFlagExistOnDisk(activity, KEY_CANCEL_FLAG);
        FAdsUtils.writeLogs("PRE_INIT_SDK:  isFlagPreInitExistOnDisk: " + isErrorState);
        return isErrorState;
    }

    public static void resetErrorState(Activity activity) {
        FAdsUtils.removeKey(activity, KEY_CANCEL_FLAG);
        FAdsUtils.writeLogs("PRE_INIT_SDK:  resetErrorState");
    }

    /**
     * Always stores true; resetErrorState clears the flag by removing the key.
     */
    public static void setUpValueErrorState(Activity activity) {
        FAdsUtils.writeLogs("PRE_INIT_SDK:  increaseErrorState a new value: " + true);
        FAdsUtils.storeBool(activity, KEY_CANCEL_FLAG, true);
    }
}
