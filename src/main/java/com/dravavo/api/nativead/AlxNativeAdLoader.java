/*
 * Builder turns the context's application context and a placement id into an h1_2 model. The
 * private constructor forces creation through Builder, and the loader then passes loadAd and
 * isLoading straight to that model.
 */
package com.dravavo.api.nativead;

import android.content.Context;

import com.dravavo.api.DravaVoParam;

import ad.core.h1_2;

public class AlxNativeAdLoader {
    private h1_2 model;
    private AlxNativeAdLoader(Builder builder) {
        model = builder.model;
    }

    public boolean isLoading(){
        return model.try_();
    }


    public static class Builder {
        private h1_2 model;

        public Builder( Context context,  String placementId) {
            // A null context is passed on as null rather than failing here.
            Context appContext = context != null ? context.getApplicationContext() : null;
            model = new h1_2(appContext, placementId);
        }
        public AlxNativeAdLoader build() {
            return new AlxNativeAdLoader(this);
        }
    }

    public void loadAd(DravaVoParam adParam, AlxNativeAdLoadedListener listener) {
        model.new_(adParam, listener);
    }

}
