package com.lanbezo.admobmediation;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide on/off switch of the module, turned off again when the module is destroyed.
 */
final class FAdsSwitch {
    private static final FAdsSwitch INSTANCE = new FAdsSwitch();
    private final AtomicBoolean on = new AtomicBoolean(false);

    static FAdsSwitch getInstance() {
        return INSTANCE;
    }

    void resetSwitch() {
        on.set(false);
    }
}
