// Stand-in for the Ogury SDK (com.ogury), which is not served here: plain; it keeps what it is told. Called members only.
package com.ogury.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Ogury {
    private static final Map<String, String> privacyData = new HashMap<>();

    public static void setPrivacyData(Context context, String key, String value) { privacyData.put(key, value); }
}
