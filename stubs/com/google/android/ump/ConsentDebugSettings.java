// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump.ConsentDebugSettings):
// called members only; the geography decides whether consent is required.
package com.google.android.ump;

import android.content.Context;

public final class ConsentDebugSettings {
	final int geography;

	private ConsentDebugSettings(int geography) {
		this.geography = geography;
	}

	public static final class DebugGeography {
		public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
		public static final int DEBUG_GEOGRAPHY_EEA = 1;
		public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;
	}

	public static final class Builder {
		private int geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

		public Builder(Context context) {
		}

		public Builder setDebugGeography(int geography) {
			this.geography = geography;
			return this;
		}

		/**
		 * The id is ignored, so the debug geography applies on any device, not only UMP's listed
		 * test devices.
		 */
		public Builder addTestDeviceHashedId(String hashedId) {
			return this;
		}

		public ConsentDebugSettings build() {
			return new ConsentDebugSettings(geography);
		}
	}
}
