package ad.core;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * One ad session: the ad view it measures and the publisher that tells the ad's web view about
 * state changes. It is in AdRegistry from start() to finish().
 */
public class AdSessionImpl {
    private final AdSessionStatePublisher statePublisher = new AdSessionStatePublisher();
    private WeakReference<View> adView = new WeakReference<>(null);
    private boolean started;
    private boolean finished;

    public void registerAdView(View view) {
        if (finished) return;
        adView = new WeakReference<>(view);
        statePublisher.setAdView(view);
    }

    public void start() {
        if (started || finished) return;
        started = true;
        AdRegistry.getInstance().add(this);
    }

    public void finish() {
        if (finished) return;
        finished = true;
        AdRegistry.getInstance().remove(this);
        adView.clear();
        statePublisher.setAdView(null);
    }

    public boolean isStarted() {
        return started && !finished;
    }

    public View getAdView() {
        return adView.get();
    }

    public AdSessionStatePublisher getStatePublisher() {
        return statePublisher;
    }
}
