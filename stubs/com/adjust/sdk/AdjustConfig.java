// Stand-in for the Adjust SDK (com.adjust.sdk), not served on Maven Central here. It keeps what is
// tracked in the log, gives this install a random adid and calls back the listeners the app waits for.
// Called members only.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final String appToken;
	final String environment;
	LogLevel logLevel = LogLevel.INFO;
	OnAttributionChangedListener attributionListener;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	public boolean isValid() {
		return appToken != null && !appToken.isEmpty() && environment != null;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
		this.attributionListener = listener;
	}
}
