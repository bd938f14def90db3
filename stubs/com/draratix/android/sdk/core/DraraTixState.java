// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here: its initialisation state.
package com.draratix.android.sdk.core;

public enum DraraTixState {
	NOT_INITIALIZED, INITIALIZING, INITIALIZATION_COMPLETE
}
