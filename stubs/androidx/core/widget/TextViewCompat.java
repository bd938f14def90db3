// Stand-in for androidx.core.widget.TextViewCompat (AndroidX core, served only by Google's Maven):
// called members only, over the platform TextView's autosizing.
package androidx.core.widget;

import android.widget.TextView;

public final class TextViewCompat {
	public static final int AUTO_SIZE_TEXT_TYPE_UNIFORM = TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM;

	private TextViewCompat() {
	}

	public static void setAutoSizeTextTypeWithDefaults(TextView textView, int autoSizeTextType) {
		textView.setAutoSizeTextTypeWithDefaults(autoSizeTextType);
	}

	public static void setAutoSizeTextTypeUniformWithConfiguration(TextView textView, int min, int max, int step, int unit) {
		textView.setAutoSizeTextTypeUniformWithConfiguration(min, max, step, unit);
	}
}
