/*
 * Declares the callbacks that report ad events: init, load, show, click, hidden, revenue, error,
 * reward, display and close. Each one takes a map of string parameters.
 */
package com.lanbezo.applovinmax

interface FAdsEventTracker {
    fun trackInit(params: HashMap<String, String>)
    fun trackLoad(params: HashMap<String, String>)
    fun trackShow(params: HashMap<String, String>)
    fun trackClick(params: HashMap<String, String>)
    fun trackHidden(params: HashMap<String, String>)
    fun trackRevenue(params: HashMap<String, String>)
    fun trackError(params: HashMap<String, String>)
    fun trackReward(params: HashMap<String, String>)
    fun trackDisplay(params: HashMap<String, String>)
    fun trackClose(params: HashMap<String, String>)
}
