/*
 * Turns a BidMachine ad request into a Google Mobile Ads AdRequest that carries BidMachine's
 * fetched bid values as network extras for the BidMachine prebid adapter. buildAdRequest calls
 * createBuilder, which makes a new builder and passes it to addExtras, and addExtras fills a
 * Bundle through buildExtras.
 */
package app.ads.bidmachine;

import android.os.Bundle;

import com.google.ads.mediation.bidmachine.prebid.BidMachinePrebidAdapter;
import com.google.android.gms.ads.AdRequest;

import io.bidmachine.BidMachineFetcher;

import java.util.Map;

public abstract class BidMachineRequestMapper {

    public static AdRequest buildAdRequest(io.bidmachine.AdRequest bmAdRequest) {
        AdRequest.Builder builder = createBuilder(bmAdRequest);
        return builder.build();
    }

    public static void addExtras(AdRequest.Builder builder, io.bidmachine.AdRequest bmAdRequest) {
        Bundle extras = buildExtras(bmAdRequest);
        builder.addNetworkExtrasBundle(BidMachinePrebidAdapter.class, extras);
    }


    public static AdRequest.Builder createBuilder(io.bidmachine.AdRequest bmAdRequest) {
        AdRequest.Builder builder = new AdRequest.Builder();
        addExtras(builder, bmAdRequest);
        return builder;
    }

    private static Bundle buildExtras(io.bidmachine.AdRequest request) {

        Bundle extras = new Bundle();
        Map<String, String> fetched = BidMachineFetcher.fetch(request);

        // A null fetch result is skipped, so the adapter still gets a bundle, only an empty one.
        if (fetched != null) {
            for (Map.Entry<String, String> entry : fetched.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }

        return extras;
    }
}
