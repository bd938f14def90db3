// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump.ConsentForm): called
// members only. The form is a plain dialog with "Consent" and "Do not consent"; the choice is
// stored and the dismissed listener called with no error.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public final class ConsentForm {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	private final ConsentInformation information;

	ConsentForm(ConsentInformation information) {
		this.information = information;
	}

	public void show(Activity activity, OnConsentFormDismissedListener listener) {
		if (activity.isFinishing()) {
			listener.onConsentFormDismissed(new FormError(3, "The activity is finishing."));
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("Your privacy")
				.setMessage("We and our partners use your data for ads and measurement.")
				.setCancelable(false)
				.setPositiveButton("Consent", (d, w) -> {
					information.storeChoice(true);
					listener.onConsentFormDismissed(null);
				})
				.setNegativeButton("Do not consent", (d, w) -> {
					information.storeChoice(false);
					listener.onConsentFormDismissed(null);
				})
				.show();
	}
}
