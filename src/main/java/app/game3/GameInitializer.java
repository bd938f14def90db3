/*
 * Stores a single runnable in a static field for other code to run later, and logs each time it is
 * set.
 */
package app.game3;

import app.game2.GfxUtil;

public final class GameInitializer {

    public static Runnable lazyInitCallback;

    public static void setLazyInitCallback(Runnable callback) {
        lazyInitCallback = callback;
        GfxUtil.logTagged("FATT", "setLazyInitFlowGame: " + callback);
    }

}
