/*
 * Groups one static notify method per native ad event, each taking the native event listener and
 * the native ad. Every body is empty, so a call returns at once without touching either argument.
 */
package app.ads.fivead;

import androidx.annotation.NonNull;

import com.elvovia.ad.FiveAdNative;
import com.elvovia.ad.FiveAdNativeEventListener;

public final class NativeEvents {
    public static void notifyLoaded(FiveAdNativeEventListener nativeEventListener, @NonNull FiveAdNative fiveAdNative) {}

    public static void notifyFailed(FiveAdNativeEventListener nativeEventListener, @NonNull FiveAdNative fiveAdNative) {}

    public static void notifyClicked(FiveAdNativeEventListener nativeEventListener, @NonNull FiveAdNative fiveAdNative) {}

    public static void notifyImpression(FiveAdNativeEventListener nativeEventListener, @NonNull FiveAdNative fiveAdNative) {}

    public static void notifyStarted(FiveAdNativeEventListener nativeEventListener, @NonNull FiveAdNative fiveAdNative) {}

    public static void notifyClosed(FiveAdNativeEventListener nativeEventListener, @NonNull FiveAdNative fiveAdNative) {}
}
