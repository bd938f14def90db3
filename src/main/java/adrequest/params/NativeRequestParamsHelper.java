/*
 * Static helper that returns the general AdRequestParameters held by native-specific unified
 * request params, delegating directly to the params object.
 */
package adrequest.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedNativeAdRequestParams;

public final class NativeRequestParamsHelper {
    @NonNull
    public static AdRequestParameters toAdRequestParameters(UnifiedNativeAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
