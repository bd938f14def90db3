/*
 * Declares one callback for each ad lifecycle event, from load through display, click, hide,
 * reward and revenue, and on to expand and collapse. Every callback receives that event's string
 * parameter map, and implementers read its fields by key.
 */
package com.almedex.applovinmax

import java.util.HashMap

internal interface AdLifecycleListener {
    fun onAdLoad(params: HashMap<String, String>)

    fun onAdLoadFailed(params: HashMap<String, String>)

    fun onAdDisplay(params: HashMap<String, String>)

    fun onAdDisplayFailed(params: HashMap<String, String>)

    fun onAdClick(params: HashMap<String, String>)

    fun onAdHidden(params: HashMap<String, String>)

    fun onRewardEarned(params: HashMap<String, String>)

    fun onAdRevenuePaid(params: HashMap<String, String>)

    fun onAdExpanded(params: HashMap<String, String>)

    fun onAdCollapsed(params: HashMap<String, String>)
}
