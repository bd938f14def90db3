/*
 * Starts image requests bound to one manager and context, and detaches requests from their
 * targets. load builds a Drawable request whose signature is the given string. clear reads the
 * request stored on a target, unsets it first, then recycles it.
 */
package ad.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageLoader {


    private ImageManager manager;

    private Context context;

    public ImageLoader(ImageManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public ImageRequest.ImageRequestBuilder<Drawable> load(String string) {
        return new ImageRequest.ImageRequestBuilder<>(manager, this,
                Drawable.class,
                context).setSignature(string);
    }


    /**
     * Acts only on the request, which is cleared rather than recycled as in clear; a null request
     * does nothing.
     */
    public synchronized void clearRequest(Target<?> target, Request request) {
        if (request != null) {
            request.clear();
        }
    }

    public void clear(Target<?> target) {

        if (target == null) {
            return;
        }

        Request request = target.getRequest();
        // Detach the request from the target before recycling it.
        target.setRequest(null);

        if (request != null) {
            request.recycle();
        }
    }


}
