/*
 * Base for typed ad loaders: load stores the context and listener, then hands the request to an
 * AdRequestLoader with this object as the network callback. Results come back through onResponse
 * or onError. onResponse lets the subclass's isSuccess judge the response, then the data,
 * errorCode and errorMessage fields decide what the listener receives. Every outcome is posted to
 * a main-looper handler, so the listener runs on the UI thread rather than the network thread.
 */
package ad.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravavo.net.lib.AlxRequestBean;
import com.dravavo.net.lib.AlxResponseBean;

import log.LogCategory;

public abstract class AdLoader<T> extends NetCallback {

    protected Handler handler = new Handler(Looper.getMainLooper());

    protected T data;
    protected AdCallback<T> listener;
    protected int errorCode;
    protected String errorMessage;

    /**
     * Returning true sends data to onSuccess. Returning false sends errorCode and errorMessage, or
     * the no-fill error when errorMessage is empty. A thrown exception counts as false with code
     * 1103.
     */
    public abstract boolean isSuccess(AlxResponseBean response);

    @Override
    public void onRequest(AlxRequestBean request) {

    }

    @Override
    public void onError(final AlxRequestBean request, final int errorCode, final String errorMsg) {
        Logger2.log(LogCategory.OPEN, this.request, "errorCode: " + errorCode + " errorMsg: " + errorMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(request, errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void onResponse(final AlxRequestBean request, AlxResponseBean response) {
        boolean success = false;
        try {
            success = isSuccess(response);
        } catch (Exception e) {
            errorCode = 1103;
            errorMessage = "error: " + e.getMessage();
            CrashReporter.reportCrash(e);
        }

        if (success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(request, data);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int eCode;
                    String eMsg;
                    //如果回传的错误信息不为空，则用回传的错误信息
                    if (!TextUtils.isEmpty(errorMessage)) {
                        eCode = errorCode;
                        eMsg = errorMessage;
                    } else {
                        // Reached when isSuccess returned false without setting errorMessage; any
                        // errorCode it set is ignored here.
                        eCode = 1102;
                        eMsg = "error: No fill, null response!";
                    }
                    if (listener != null) {
                        listener.onError(request, eCode, eMsg);
                    }
                }
            });
        }
    }

    public final void load(Context context, AlxRequestBean request, AdCallback<T> listener) {
        this.context = context;
        this.listener = listener;
        AdRequestLoader loader = new AdRequestLoader(context);
        loader.load(request, this);
    }

}
