// Stand-in for Firebase (com.google.firebase), which is not served outside Google's Maven. Analytics
// events, keys and settings go to the log; remote config holds no values; tasks complete at once.
// Called members only.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	public static class Builder {
		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}
}
