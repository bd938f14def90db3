package com.lanbezo.applovinmax

import java.util.HashMap

/** Receives ad lifecycle events as parameter maps. */
interface AdLifecycleReporter {
    /**
     * Maps are non-null HashMaps, matching what EventParamsBuilder returns.
     */
    fun onAdDisplayed(params: HashMap<String, String>)
    fun onAdFailed(params: HashMap<String, String>)
    fun onAdClosed(params: HashMap<String, String>)
}
