// Stand-in for the DraraTix video ad SDK's ViewControllerHolder (the SDK can't be had here):
// called members only; a registry that holds the current ad's view controller.
package internal.ads.sdk.core.controller;

public interface ViewControllerHolder {
	ViewController getViewController();

	interface ViewController {
		/** The ad's progress tracker, or null. */
		Object progressSource();
	}
}
