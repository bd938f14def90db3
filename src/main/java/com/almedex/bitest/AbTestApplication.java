/*
 * Starts the A/B test manager once, when the application process is created.
 */
package com.almedex.bitest;

import androidx.multidex.MultiDexApplication;

public class AbTestApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ABTestManager.initialize(this);
    }
}
