/*
 * Static helper that returns the general AdRequestParameters held by fullscreen-specific unified
 * request params, adding no logic beyond one delegating call.
 */
package adrequest.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedFullscreenAdRequestParams;

public final class FullscreenRequestParamsHelper {
    @NonNull
    public static AdRequestParameters toAdRequestParameters(UnifiedFullscreenAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
