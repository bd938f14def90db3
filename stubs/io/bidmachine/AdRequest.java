// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. A request
// answers through its listener, on the main looper, with a won auction for the format asked for.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.models.AuctionResult;

public abstract class AdRequest<R extends AdRequest<R>> {
    private final String format;

    protected AdRequest(String format) { this.format = format; }

    protected abstract void onAuction(AuctionResult result);

    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> onAuction(new AuctionResult(format, 0.0)));
    }
}
