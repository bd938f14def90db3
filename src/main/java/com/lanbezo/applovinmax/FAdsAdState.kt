/*
 * Process-wide singleton holding the lifecycle flags of one ad. visible backs the ready state and
 * enabled backs the shown state. load marks the ad both initialized and ready, and setShown
 * records the display. reset clears only readiness.
 */
package com.lanbezo.applovinmax

object FAdsAdState : FAdsAdStateHolder {

    private var initialized = false
    private var visible = false
    private var debug = false
    private var enabled = false

    /**
     * Always expired before the first load. Otherwise it is expired when loaded but not yet
     * shown.
     */
    override fun isExpired(): Boolean {
        return if (!initialized) {
            true
        } else visible && !enabled
    }

    override fun isReady(): Boolean {
        return visible
    }

    override fun setReady(ready: Boolean) {
        visible = ready
    }

    override fun isShown(): Boolean {
        return enabled
    }

    override fun setShown(value: Boolean) {
        enabled = value
    }

    override fun load() {
        initialized = true
        visible = true
    }

    /**
     * initialized and enabled stay as they are, so after reset isExpired returns false.
     */
    override fun reset() {
        visible = false
    }
}
