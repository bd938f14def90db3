// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.communicator;

import android.os.Bundle;

public class AppLovinCommunicatorMessage {
    private final Bundle data; private final String topic;
    public AppLovinCommunicatorMessage(Bundle data, String topic) { this.data = data; this.topic = topic; }
    public Bundle getMessageData() { return data; }
    public String getTopic() { return topic; }
}
