package ad.core;

import com.dravavo.net.lib.AlxRequestBean;

/**
 * State of one ad load: whether it is loading or loaded, the ad data and the request that brought
 * it. C is the kind of context the loader works in.
 */
public abstract class BaseAdLoader<T, C> {
    protected boolean loading;
    protected boolean loaded;
    protected T data;
    protected AlxRequestBean request;
}
