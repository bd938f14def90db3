// Stand-in for the DraraTix video ad SDK's controller store (the SDK can't be had here): called
// members only; holds the registry of the ad being shown, null when none is.
package internal.ads.sdk.core.controller;

public final class ControllerStore {
	public static Object registry;

	private ControllerStore() {
	}
}
