// Stand-in for Firebase (com.google.firebase), which is not served outside Google's Maven. Analytics
// events, keys and settings go to the log; remote config holds no values; tasks complete at once.
// Called members only.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {
	private static final FirebaseInstallations instance = new FirebaseInstallations();
	private String token;

	public static FirebaseInstallations getInstance() {
		return instance;
	}

	public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
		if (token == null || forceRefresh) token = UUID.randomUUID().toString();
		String t = token;
		return Task.done(() -> t);
	}
}
