/*
 * Static helper that returns the general AdRequestParameters held by banner-specific unified
 * request params, delegating directly to the params object.
 */
package adrequest.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;

public final class BannerRequestParamsHelper {
    @NonNull
    public static AdRequestParameters toAdRequestParameters(UnifiedBannerAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
