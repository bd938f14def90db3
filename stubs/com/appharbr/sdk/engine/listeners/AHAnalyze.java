// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), which is not served here: plain.
// Initialisation completes; the ads and banners handed to it are watched by nothing: their own
// listeners are handed back, and no ad is ever blocked.
package com.appharbr.sdk.engine.listeners;

/** The SDK's analysis callbacks; the code handles none of them. */
public interface AHAnalyze { }
