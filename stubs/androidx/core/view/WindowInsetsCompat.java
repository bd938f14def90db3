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

	/**
	 * The platform calls here need API 30, so this stub fails on older versions, where AndroidX
	 * still computes the insets.
	 */
	public androidx.core.graphics.Insets getInsets(int typeMask) {
		android.graphics.Insets i = insets.getInsets(typeMask);
		return androidx.core.graphics.Insets.of(i.left, i.top, i.right, i.bottom);
	}

	public WindowInsets toWindowInsets() {
		return insets;
	}

	public static final class Builder {
		private final WindowInsets.Builder builder = new WindowInsets.Builder();

		public Builder setInsets(int typeMask, androidx.core.graphics.Insets i) {
			builder.setInsets(typeMask, android.graphics.Insets.of(i.left, i.top, i.right, i.bottom));
			return this;
		}

		public WindowInsetsCompat build() {
			return new WindowInsetsCompat(builder.build());
		}
	}

	public static final class Type {
		public static int statusBars() {
			return WindowInsets.Type.statusBars();
		}

		public static int navigationBars() {
			return WindowInsets.Type.navigationBars();
		}

		public static int systemBars() {
			return WindowInsets.Type.systemBars();
		}
	}
}
