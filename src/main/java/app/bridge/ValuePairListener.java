package app.bridge;

import app.screen.BaseScreen;

/**
 * apply takes one screen; compare takes two.
 */
public interface ValuePairListener {
    void apply(BaseScreen origin);

    void compare(BaseScreen a, BaseScreen b);
}
