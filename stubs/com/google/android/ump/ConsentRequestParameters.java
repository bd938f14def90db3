// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump.ConsentRequestParameters):
// called members only.
package com.google.android.ump;

public final class ConsentRequestParameters {
	final ConsentDebugSettings debugSettings;

	private ConsentRequestParameters(ConsentDebugSettings debugSettings) {
		this.debugSettings = debugSettings;
	}

	public static final class Builder {
		private ConsentDebugSettings debugSettings;

		public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
			this.debugSettings = debugSettings;
			return this;
		}

		/**
		 * The flag is ignored here; the real parameters send it with the consent request.
		 */
		public Builder setTagForUnderAgeOfConsent(boolean underAge) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters(debugSettings);
		}
	}
}
