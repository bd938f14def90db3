/*
 * Image-loading helpers: one wraps an ImageView in an ImageTarget, and the other returns a
 * resource as the requested type only when it is a Drawable or Bitmap compatible with that type,
 * otherwise null.
 */
package ad.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ResourceUtils {

    /**
     * 为ImageView创建ViewTarget，失败时返回null
     */
    @SuppressWarnings("unchecked")
    public static <Z> ViewTarget<ImageView, Z> createImageTarget(ImageView target, Class<Z> transcodeClass) {
        try {
            // Because of erasure this cast is unchecked at runtime, so null is returned only when
            // the ImageTarget constructor throws.
            return (ViewTarget<ImageView, Z>) new ImageTarget(target);
        } catch (Exception ignore) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <R, T> R castResource(T resource, Class<R> transcodeClass) {
        if (resource == null) {
            return null;
        }
        if (transcodeClass == null) {
            return null;
        }

        try {
            // For example, a BitmapDrawable requested as Drawable passes, while a Bitmap requested
            // as Drawable matches neither branch and yields null, as does any other resource type.
            if ((resource instanceof Drawable) && Drawable.class.isAssignableFrom(transcodeClass)) {
                return (R) resource;
            } else if ((resource instanceof Bitmap) && Bitmap.class.isAssignableFrom(transcodeClass)) {
                return (R) resource;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
