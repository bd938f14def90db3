package com.lanbezo.applovinmax.cmp.api;

/**
* Interface for Ads delegate methods
* */
public interface FAdsApplovinMaxDelegate {

    /*
    This function called after applovin max sdk initialization
     */
    void FAdsApplovinMaxSdkInitialized();

}
