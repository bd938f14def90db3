// Stand-in for androidx.core.view.ViewCompat (AndroidX core, served only by Google's Maven):
// called members only, handed on to the platform View.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
	private ViewCompat() {
	}

	public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
		view.setOnApplyWindowInsetsListener(listener == null ? null : (v, insets) ->
				listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets());
	}
}
