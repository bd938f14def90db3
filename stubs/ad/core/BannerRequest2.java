// Stand-in for the AlgoriX ad SDK's banner request (ad.core holds that SDK under another name; its
// ad server can't be had here): plain; the request always answers loaded, on the main thread, with
// a banner for the placement asked for.
package ad.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravavo.entity.AlxBannerUIData;
import com.dravavo.net.lib.AlxRequestBean;

public class BannerRequest2 {
	public void load(Context context, AlxRequestBean request, AdCallback<AlxBannerUIData> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(request, new AlxBannerUIData(request.getSlotId())));
	}
}
