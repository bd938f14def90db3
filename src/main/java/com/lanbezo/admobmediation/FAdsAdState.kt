/*
 * Holds the mutable status of one ad request: a request id plus loaded, failed, shown and rewarded
 * flags, each with its own getter and setter.
 */
package com.lanbezo.admobmediation

class FAdsAdState {

    /**
     * Every flag starts false and the id starts empty. Setters apply no checks, so callers keep
     * combinations such as loaded and failed consistent.
     */
    private var loaded: Boolean = false
    private var failed: Boolean = false
    private var shown: Boolean = false
    private var rewarded: Boolean = false
    private var requestId: String = ""

    fun setRequestId(id: String) {
        requestId = id
    }

    fun setLoaded(value: Boolean) {
        loaded = value
    }

    fun setFailed(value: Boolean) {
        failed = value
    }

    fun setShown(value: Boolean) {
        shown = value
    }

    fun getRequestId(): String {
        return requestId
    }

    fun setRewarded(value: Boolean) {
        rewarded = value
    }

    fun getLoaded(): Boolean {
        return loaded
    }

    fun getShown(): Boolean {
        return shown
    }

    fun getFailed(): Boolean {
        return failed
    }

    fun getRewarded(): Boolean {
        return rewarded
    }
}
