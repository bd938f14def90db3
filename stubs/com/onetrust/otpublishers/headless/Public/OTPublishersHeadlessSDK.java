// Stand-in for OneTrust's headless CMP SDK (com.onetrust.otpublishers.headless.Public), served only
// by OneTrust's own repository: called members only. startSDK marks the SDK ready; the banner is
// due while it is ready and no consent is saved; saveConsent stores the choice and the IAB TCF keys
// as a CMP does; the preference center is a plain dialog with the same two choices.
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;

public class OTPublishersHeadlessSDK {
	private final Context context;
	private final SharedPreferences store;

	public OTPublishersHeadlessSDK(Context context) {
		this.context = context.getApplicationContext();
		this.store = this.context.getSharedPreferences("OTT_DEFAULT_USER", Context.MODE_PRIVATE);
	}

	public static void enableOTSDKLog(int logLevel) {
	}

	public void addEventListener(Context activity, OTEventListener listener) {
	}

	public void startSDK(String cdnLocation, String domainIdentifier, String language, OTSdkParams params, OTCallback callback) {
		store.edit().putString("domain", domainIdentifier).putString("language", language).apply();
	}

	public boolean shouldShowBanner() {
		return store.contains("domain") && !store.contains("consent");
	}

	public void saveConsent(String interactionType) {
		boolean all = !interactionType.contains("Reject");
		String purposes = all ? "11111111111" : "00000000000";
		store.edit().putString("consent", interactionType).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("IABTCF_TCString", "onetrust-stand-in." + purposes)
				.putString("IABTCF_PurposeConsents", purposes)
				.putInt("IABTCF_gdprApplies", 1)
				.apply();
	}

	public void showPreferenceCenterUI(FragmentActivity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Privacy preference center")
				.setPositiveButton("Allow all", (d, w) -> saveConsent("Preference Center - Allow All"))
				.setNegativeButton("Reject all", (d, w) -> saveConsent("Preference Center - Reject All"))
				.show();
	}

	public void clearOTSDKData() {
		store.edit().clear().apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove("IABTCF_TCString").remove("IABTCF_PurposeConsents").remove("IABTCF_gdprApplies").apply();
	}
}
