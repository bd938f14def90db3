/*
 * Groups one static notify method per custom layout ad event, each taking the listener and the
 * layout. Every body is empty, so a call returns at once without touching either argument.
 */
package app.ads.fivead;

import androidx.annotation.NonNull;

import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdCustomLayoutEventListener;

public final class CustomLayoutEvents {
    public static void notifyLoaded(FiveAdCustomLayoutEventListener listener, @NonNull FiveAdCustomLayout adLayout) {}
    public static void notifyFailed(FiveAdCustomLayoutEventListener listener, @NonNull FiveAdCustomLayout adLayout) {}
    public static void notifyClicked(FiveAdCustomLayoutEventListener listener, @NonNull FiveAdCustomLayout adLayout) {}
    public static void notifyImpression(FiveAdCustomLayoutEventListener listener, @NonNull FiveAdCustomLayout adLayout) {}
    public static void notifyStarted(FiveAdCustomLayoutEventListener listener, @NonNull FiveAdCustomLayout adLayout) {}
    public static void notifyClosed(FiveAdCustomLayoutEventListener listener, @NonNull FiveAdCustomLayout adLayout) {}
}
