/*
 * Loads one banner ad for a slot and keeps its result. startLoad sets loading and sends a request
 * through BannerRequest2. Its callback either stores the returned UI data and request or clears
 * them, then notifies the banner listener. getAdData and getRequest hand out what the last
 * successful load stored, and reset clears that state without sending a new request.
 */
package ad.core;

import android.content.Context;

import com.dravavo.api.AlxBannerView;
import com.dravavo.api.AlxBannerViewAdListener;
import com.dravavo.entity.AlxBannerUIData;
import com.dravavo.net.lib.AlxRequestBean;

public class BannerAdLoader extends BaseAdLoader<AlxBannerUIData, Context> {

    private Context context;
    private String slotId;
    private AlxBannerView.DravaVoParam adParam;
    private AlxBannerViewAdListener listener;

    public BannerAdLoader(Context context, String slotId, AlxBannerView.DravaVoParam adParam, AlxBannerViewAdListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.adParam = adParam;
        this.listener = listener;
    }

    public void startLoad() {
        loading = true;
        AlxRequestBean request = new AlxRequestBean(slotId, 1);

        BannerRequest2 loader = new BannerRequest2();
        loader.load(context, request, new AdCallback<AlxBannerUIData>() {

            @Override
            public void onError(AlxRequestBean request, int code, String message) {
                // A failure clears every piece of state, so getAdData and getRequest return null,
                // just as after reset.
                loaded = false;
                loading = false;
                data = null;
                // Qualified with BannerAdLoader.this because the callback's request parameter
                // hides the field.
                BannerAdLoader.this.request = null;
                if (listener != null) {
                    listener.onAdError(code,message);
                }
            }

            @Override
            public void onSuccess(AlxRequestBean request, AlxBannerUIData uiData) {
                loaded = true;
                loading = false;
                data = uiData;
                BannerAdLoader.this.request = request;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void reset() {
        loaded = false;
        loading = false;
        data = null;
        request = null;
    }

    public AlxRequestBean getRequest() {
        return request;
    }

    public AlxBannerUIData getAdData() {
        return data;
    }

}
