// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here: the default of
// PlacementListener.onAdExpired under its obfuscated name; an expired ad needs nothing from the listener.
package com.draratix.android.sdk.placement;

public final class e {
	private e() {
	}

	public static void do__2(PlacementListener listener, Placement placement) {
	}
}
