// Stand-in for the Unity Ads SDK (com.unity3d.ads), which is not served here: plain; it keeps what it is told. Called members only.
package com.unity3d.ads;

public class UnityAds {
    private static boolean debugMode;

    public static void setDebugMode(boolean enabled) { debugMode = enabled; }
}
