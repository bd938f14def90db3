// Stand-in for androidx.core.view.MarginLayoutParamsCompat (AndroidX core, served only by Google's
// Maven): called members only, over the platform MarginLayoutParams.
package androidx.core.view;

import android.view.ViewGroup;

public final class MarginLayoutParamsCompat {
	private MarginLayoutParamsCompat() {
	}

	public static int getMarginStart(ViewGroup.MarginLayoutParams lp) {
		return lp.getMarginStart();
	}

	public static int getMarginEnd(ViewGroup.MarginLayoutParams lp) {
		return lp.getMarginEnd();
	}
}
