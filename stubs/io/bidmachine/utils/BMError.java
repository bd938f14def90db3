// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. A request
// answers through its listener, on the main looper, with a won auction for the format asked for.
package io.bidmachine.utils;

public class BMError {
    private final String message;

    public static final BMError Expired = new BMError("Expired");

    public BMError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
