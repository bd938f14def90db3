/*
 * Integer codes 0 to 5 for an ad's lifecycle states, running from idle through loading, loaded,
 * failed, showing and hidden. The fields are public, static and not final, so any code can
 * reassign them.
 */
package com.lanbezo.applovinmax;

import androidx.annotation.VisibleForTesting;

@VisibleForTesting(otherwise = 3)
public final class StateCodes {
    @VisibleForTesting(
            otherwise = 3
    )
    public static int STATE_IDLE = 0;

    @VisibleForTesting(
            otherwise = 3
    )
    public static int STATE_LOADING = 1;

    @VisibleForTesting(
            otherwise = 3
    )
    public static int STATE_LOADED = 2;

    @VisibleForTesting(
            otherwise = 3
    )
    public static int STATE_FAILED = 3;

    @VisibleForTesting(
            otherwise = 3
    )
    public static int STATE_SHOWING = 4;

    @VisibleForTesting(
            otherwise = 3
    )
    public static int STATE_HIDDEN = 5;

}
