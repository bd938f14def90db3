// Stand-in for OneTrust's headless CMP SDK (OTCallback): the callback type that startSDK takes.
package com.onetrust.otpublishers.headless.Public;

public interface OTCallback {
}
