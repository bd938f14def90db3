package app.ad.bridge;

import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdCustomLayoutEventListener;
import com.elvovia.ad.FiveAdNative;
import com.elvovia.ad.FiveAdNativeEventListener;
import com.elvovia.ad.internal.m_2;

/**
 * Factories for remove callbacks of ad event listeners.
 */
public final class RemoveActions {

    /**
     * @param listener listener to capture.
     * @param customLayout ad passed to the listener.
     * @return remove action for custom layout.
     */
    public static m_2 createCustomLayoutRemover(FiveAdCustomLayoutEventListener listener, FiveAdCustomLayout customLayout) {
        // The listener is not called here; onRemove runs each time the returned action runs.
        return () -> listener.onRemove(customLayout);
    }

    /**
     * @param listener listener to capture.
     * @param nativeAd ad passed to the listener.
     * @return remove action for native.
     */
    public static m_2 createNativeRemover(FiveAdNativeEventListener listener, FiveAdNative nativeAd) {
        // Same deferral as above, capturing this listener and native ad.
        return () -> listener.onRemove(nativeAd);
    }

}
