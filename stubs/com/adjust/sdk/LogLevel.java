// Stand-in for the Adjust SDK (com.adjust.sdk), not served on Maven Central here. It keeps what is
// tracked in the log, gives this install a random adid and calls back the listeners the app waits for.
// Called members only.
package com.adjust.sdk;

public enum LogLevel {
	VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
