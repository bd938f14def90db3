package ad.core;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds a View weakly so holding it does not keep the view alive; get() may return null.
 */
public class ViewRef extends WeakReference<View> {

    /**
     * Creates a new weak reference that refers to the given object.  The new
     * reference is not registered with any queue.
     *
     * @param referent object the new weak reference will refer to
     */
    public ViewRef(View referent) {
        super(referent);
    }

}
