// Stand-in for the AlgoriX ad SDK's native ad loader (ad.core holds that SDK under another name;
// its ad server can't be had here): plain; a load answers, on the main thread, with one native ad
// for the placement asked for. try_() tells whether a load is running.
package ad.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravavo.api.DravaVoParam;
import com.dravavo.api.nativead.AlxNativeAd;
import com.dravavo.api.nativead.AlxNativeAdLoadedListener;

import java.util.Collections;

public class h1_2 {
	private final String placementId;
	private boolean loading;

	public h1_2(Context context, String placementId) {
		this.placementId = placementId;
	}

	public boolean try_() {
		return loading;
	}

	public void new_(DravaVoParam param, AlxNativeAdLoadedListener listener) {
		loading = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			loading = false;
			if (listener != null) listener.onAdLoaded(Collections.singletonList(new AlxNativeAd(placementId)));
		});
	}
}
