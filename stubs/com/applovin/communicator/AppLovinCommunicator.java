// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.communicator;

import android.content.Context;

public class AppLovinCommunicator {
    private static final AppLovinCommunicator INSTANCE = new AppLovinCommunicator();
    public static AppLovinCommunicator getInstance(Context context) { return INSTANCE; }
    public void subscribe(AppLovinCommunicatorSubscriber subscriber, String topic) { }
    public void unsubscribe(AppLovinCommunicatorSubscriber subscriber, String topic) { }
}
