/*
 * Initializes the A/B test manager with this application when the process starts.
 */
package com.lanbezo.bitest;

import androidx.multidex.MultiDexApplication;

import app.abtest.AbTestManager;

public class AbTestApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AbTestManager.init(this);
    }
}
