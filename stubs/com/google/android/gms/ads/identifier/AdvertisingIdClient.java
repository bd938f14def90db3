// Stand-in for Play services' advertising id (com.google.android.gms.ads.identifier), not served outside
// Google's Maven: one random id for this process, ad tracking not limited. Called members only.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String id = UUID.randomUUID().toString();

	public static final class Info {
		public String getId() { return id; }
		public boolean isLimitAdTrackingEnabled() { return false; }
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		return new Info();
	}

	/** The stand-in's id is never a debug placeholder. */
	public static boolean getIsAdIdFakeForDebugLogging(Context context) {
		return false;
	}
}
