// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), which is not served
// here: plain. Registration works; a bid request answers through its callback, on the main
// looper, with a response for the slot asked for.
package com.amazon.device.ads;

public class AdError {
    private final String message;
    public AdError(String message) { this.message = message; }
    public String getMessage() { return message; }
}
