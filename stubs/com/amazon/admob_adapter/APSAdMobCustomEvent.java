// Stand-in for Amazon Publisher Services' AdMob adapter (com.amazon.admob_adapter), which is not
// served here: the class is only the key of its network extras in an AdMob request.
package com.amazon.admob_adapter;

public class APSAdMobCustomEvent {
}
