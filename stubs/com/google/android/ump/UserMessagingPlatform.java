// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump.UserMessagingPlatform):
// called members only. A form loads when consent is required or obtained; the privacy options
// form is the same form, shown again.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm form);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError error);
	}

	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context);
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
			OnConsentFormLoadFailureListener failure) {
		ConsentInformation information = getConsentInformation(context);
		Handler main = new Handler(Looper.getMainLooper());
		if (information.isConsentFormAvailable()) {
			main.post(() -> success.onConsentFormLoadSuccess(new ConsentForm(information)));
		} else {
			main.post(() -> failure.onConsentFormLoadFailure(new FormError(4, "No available form can be built.")));
		}
	}

	public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		new ConsentForm(getConsentInformation(activity)).show(activity, listener);
	}
}
