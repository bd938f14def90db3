// Stand-in for the AlgoriX ad SDK's MRAID renderer controller (ad.core holds that SDK under another
// name; its renderer can't be had here): called members only. It hands the MRAID state to the ad's
// JavaScript through the web view and answers the ad's native calls (open, expand, close).
package ad.core;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebView;

public class MraidController {
	private WebView webView;
	private String state = "loading";

	public MraidController(WebView webView) {
		this.webView = webView;
	}

	public void setSupportedFeatures(String script) {
		if (script != null) run(script);
	}

	public void setState(String state) {
		this.state = state;
		run("mraidbridge.setState('" + state + "')");
	}

	public void setViewable(boolean viewable) {
		run("mraidbridge.setIsViewable(" + viewable + ")");
	}

	public void fireReady() {
		run("mraidbridge.notifyReadyEvent()");
	}

	public void resetExpansion(String url) {
		if ("expanded".equals(state)) setState("default");
	}

	public void setViewportState(Rect screen) {
		run("mraidbridge.setScreenSize(" + screen.width() + "," + screen.height() + ")");
	}

	public void setMaxSize(Rect rect) {
		run("mraidbridge.setMaxSize(" + rect.width() + "," + rect.height() + ")");
	}

	public void setPlacementRect(Rect rect) {
		run("mraidbridge.setCurrentPosition(" + rect.left + "," + rect.top + "," + rect.width() + "," + rect.height() + ")");
	}

	public void setDefaultState(Rect rect) {
		run("mraidbridge.setDefaultPosition(" + rect.left + "," + rect.top + "," + rect.width() + "," + rect.height() + ")");
	}

	public void setPlacementBounds(Rect rect) {
		setPlacementRect(rect);
	}

	/** An ad's native call, on the main thread. */
	void handleCall(String name, String argument) {
		if ("open".equals(name) && argument != null && webView != null) {
			webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(argument)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if ("expand".equals(name)) {
			setState("expanded");
		} else if ("close".equals(name) || "unload".equals(name)) {
			setState("hidden");
		}
		run("mraidbridge.nativeCallComplete('" + name + "')");
	}

	public void release() {
		webView = null;
	}

	private void run(String script) {
		if (webView != null) webView.evaluateJavascript(script, null);
	}
}
