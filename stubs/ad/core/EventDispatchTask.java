// Stand-in for the AlgoriX ad SDK's MRAID event task (ad.core holds that SDK under another name;
// its renderer can't be had here): hands one native call of the ad to the MRAID controller on the
// web view's thread.
package ad.core;

import android.webkit.WebView;

public class EventDispatchTask implements Runnable {
	private final MraidController controller;
	private final StringPair event;

	public EventDispatchTask(WebView webView, MraidController controller, StringPair event) {
		this.controller = controller;
		this.event = event;
	}

	@Override
	public void run() {
		if (controller != null) controller.handleCall(event.getFirst(), event.getSecond());
	}
}
