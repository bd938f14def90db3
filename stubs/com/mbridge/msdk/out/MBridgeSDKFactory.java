// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

public class MBridgeSDKFactory {
    private static final MBridgeSDK sdk = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() { return sdk; }
}
