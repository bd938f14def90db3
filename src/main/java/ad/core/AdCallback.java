/*
 * Abstract callback for an ad request's result; subclasses must handle success and error, while
 * onStateChanged does nothing by default.
 */
package ad.core;

import com.dravavo.net.lib.AlxRequestBean;

/**
 * 请求结果回调
 */
public abstract class AdCallback<T> {
    public abstract void onSuccess(AlxRequestBean requestBean, T t);

    public void onStateChanged(boolean display) {

    }

    public abstract void onError(AlxRequestBean requestBean, int code, String message);
}
