/*
 * Adapts a ViewTarget to an ImageView. A ready resource goes to the subclass's setResource, while
 * the clear and failure callbacks first pass null to setResource and then show the placeholder or
 * error drawable on the view.
 */
package ad.core;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> {

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    protected abstract void setResource(Z resource);

    private void setResourceInternal(Z resource) {
        setResource(resource);
    }

    @Override
    public void onResourceReady(Z resource) {
        setResourceInternal(resource);
    }

    public void setDrawable(Drawable drawable) {
        // view comes from ViewTarget and may be null; in that case the drawable is not shown and
        // no error is raised.
        if (null != view) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Only this clear callback also runs the parent's handling; onLoadCleared2 skips it.
        super.onLoadCleared(placeholder);
        setResourceInternal(null);
        setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        setResourceInternal(null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared2(Drawable placeholder) {
        setResourceInternal(null);
        setDrawable(placeholder);
    }
}
