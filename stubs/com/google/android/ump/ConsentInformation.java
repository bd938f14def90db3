// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump.ConsentInformation),
// served only by Google's Maven: called members only. The status is kept on the device; an update
// answers REQUIRED until a choice is stored (the stand-in serves every user as one in the EEA,
// unless the debug geography says otherwise), OBTAINED after. Callbacks come on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class ConsentInformation {
	public static final class ConsentStatus {
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	private static final String[] TCF_KEYS = {"IABTCF_TCString", "IABTCF_PurposeConsents", "IABTCF_gdprApplies"};
	private final Context context;
	private final SharedPreferences store;

	ConsentInformation(Context context) {
		this.context = context.getApplicationContext();
		this.store = this.context.getSharedPreferences("com.google.android.ump", Context.MODE_PRIVATE);
	}

	public int getConsentStatus() {
		return store.getInt("consent_status", ConsentStatus.UNKNOWN);
	}

	public boolean isConsentFormAvailable() {
		return getConsentStatus() == ConsentStatus.REQUIRED || getConsentStatus() == ConsentStatus.OBTAINED;
	}

	public boolean canRequestAds() {
		int status = getConsentStatus();
		return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		ConsentDebugSettings debug = params.debugSettings;
		boolean outsideEea = debug != null && debug.geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
		int status = getConsentStatus();
		if (outsideEea) status = ConsentStatus.NOT_REQUIRED;
		else if (status != ConsentStatus.OBTAINED) status = ConsentStatus.REQUIRED;
		store.edit().putInt("consent_status", status).apply();
		new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
	}

	public void reset() {
		store.edit().clear().apply();
		SharedPreferences.Editor tcf = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (String key : TCF_KEYS) tcf.remove(key);
		tcf.apply();
	}

	/** Stores the user's choice as a CMP does: the IAB TCF keys in the default preferences. */
	void storeChoice(boolean consented) {
		String purposes = consented ? "11111111111" : "00000000000";
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("IABTCF_PurposeConsents", purposes)
				.putString("IABTCF_TCString", "ump-stand-in." + purposes)
				.putInt("IABTCF_gdprApplies", 1)
				.apply();
		store.edit().putInt("consent_status", ConsentStatus.OBTAINED).apply();
	}
}
