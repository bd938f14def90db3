// Stand-in for the Adjust SDK (com.adjust.sdk), not served on Maven Central here. It keeps what is
// tracked in the log, gives this install a random adid and calls back the listeners the app waits for.
// Called members only.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	private final String eventToken;
	private final Map<String, String> callbackParameters = new LinkedHashMap<>();

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}

	public Map<String, String> getCallbackParameters() {
		return callbackParameters;
	}

	public String getEventToken() {
		return eventToken;
	}
}
