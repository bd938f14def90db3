// Stand-in for androidx.core.view.WindowInsetsCompat (AndroidX core, served only by Google's Maven):
// called members only, over the platform WindowInsets (API 30+).
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
	private final WindowInsets insets;

	private WindowInsetsCompat(WindowInsets insets) {
		this.insets = insets;
	}

	public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
		return new WindowInsetsCompat(insets);
	}

	public boolean isVisible(int typeMask) {
		return insets.isVisible(typeMask);
	}

	public static final class Type {
		public static int statusBars() {
			return WindowInsets.Type.statusBars();
		}

		public static int navigationBars() {
			return WindowInsets.Type.navigationBars();
		}
	}
}
