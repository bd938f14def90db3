// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. A request
// answers through its listener, on the main looper, with a won auction for the format asked for.
package io.bidmachine.models;

public class AuctionResult {
    private final String format;
    private final double price;

    public AuctionResult(String format, double price) {
        this.format = format;
        this.price = price;
    }

    public double getPrice() { return price; }

    public String getCreativeId() { return format + "-" + Integer.toHexString(System.identityHashCode(this)); }

    @Override
    public String toString() { return "AuctionResult(" + format + ", " + price + ")"; }
}
