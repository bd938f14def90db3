// Stand-in for the DraraTix video ad SDK's ProgressTracker (the SDK can't be had here): called
// members only; is told the ad's progress state.
package shared.ads.sdk.core.progress;

import com.draratix.android.sdk.analytics.AdProgressState;

public interface ProgressTracker {
	void updateState(AdProgressState state);
}
