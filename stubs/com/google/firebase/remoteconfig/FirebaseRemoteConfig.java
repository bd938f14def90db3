// Stand-in for Firebase (com.google.firebase), which is not served outside Google's Maven. Analytics
// events, keys and settings go to the log; remote config holds no values; tasks complete at once.
// Called members only.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Set;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		return Task.done(null);
	}

	public Task<Boolean> fetchAndActivate() {
		return Task.done(true);
	}

	public Set<String> getKeysByPrefix(String prefix) {
		return Collections.emptySet();
	}

	public String getString(String key) {
		return "";
	}
}
