package app.bridge;

import app.screen.BaseScreen;

/**
 * Hears screen changes: onShow the screen shown, onSwitch the screen left and the one switched to.
 */
public interface ValuePairListener {
    void onShow(BaseScreen screen);

    void onSwitch(BaseScreen from, BaseScreen to);
}
