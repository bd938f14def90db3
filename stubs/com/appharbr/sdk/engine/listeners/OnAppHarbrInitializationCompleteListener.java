// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), which is not served here: plain.
// Initialisation completes; the ads and banners handed to it are watched by nothing: their own
// listeners are handed back, and no ad is ever blocked.
package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.InitializationFailureReason;

public interface OnAppHarbrInitializationCompleteListener {
    void onSuccess();

    void onFailure(InitializationFailureReason reason);
}
