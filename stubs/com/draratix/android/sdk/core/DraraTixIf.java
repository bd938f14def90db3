// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here: its initialisation callback.
package com.draratix.android.sdk.core;

public interface DraraTixIf {
	interface DraraTixInitializationListener {
		void initializationComplete();

		void initializationFailed();
	}
}
