/*
 * Stores the app id, three ad unit ids and the test and debug flags that callers read back through
 * getters. Strings start empty and flags start false until a setter runs.
 */
package com.lanbezo.admobmediation

class FAdsConfig {

    private var testMode = false
    private var debugEnabled = false
    private var appId = ""
    private var rewardId = ""
    private var interId = ""
    private var bannerId = ""

    fun getTestMode(): Boolean {
        return testMode
    }
    fun getAppId(): String {
        return appId
    }
    fun getInterId(): String {
        return interId
    }
    fun getBannerId(): String {
        return bannerId
    }
    fun getRewardId(): String {
        return rewardId
    }
    fun getDebugEnabled(): Boolean {
        return debugEnabled
    }

    @Synchronized
    fun setAppId(key: String) {
        appId = key
    }
    fun setInterId(key: String) {
        interId = key
    }
    fun setBannerId(key: String) {
        bannerId = key
    }
    fun setRewardId(key: String) {
        rewardId = key
    }
    fun setDebugEnabled(value: Boolean) {
        debugEnabled = value
    }

    fun setTestMode(value: Boolean) {
        testMode = value
    }
}
