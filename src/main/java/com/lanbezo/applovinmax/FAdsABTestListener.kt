package com.lanbezo.applovinmax

/**
 * AB Testing listeners
 * */
interface FAdsABTestListener {

    /**
     * Fired if AB test state has changed
     * @param FAdsTestState current test state
     * */
    fun FAdsABTestStateChanged(FAdsTestState: String)

    /**
     * Fired if AB test state has been received
     * @param FAdsTestState current test state
     * */
    fun FAdsABTestStateReceived(FAdsTestState: String)

    /**
     * Fired to change current feature
     * @param FAdsTestFeature - feature to change
     * @param FAdsTestFeatureEngaged - if feature is engaged
     * */
    fun FAdsABTestFeatureEngaged(FAdsTestFeature: String, FAdsTestFeatureEngaged: Boolean)
}
