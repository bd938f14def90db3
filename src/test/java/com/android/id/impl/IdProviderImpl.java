package com.android.id.impl;

import android.content.Context;

/** The device's id provider that OaidHelper loads by name, as a phone that has one holds it. */
public class IdProviderImpl {
    public String getOAID(Context context) {
        return "oaid-" + context.getPackageName();
    }
}
