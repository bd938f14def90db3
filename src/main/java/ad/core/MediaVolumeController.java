/*
 * Process-wide controller that relays volume changes to every active ad session and links
 * foreground and background changes to viewability polling. init must run before start or release,
 * because both of those use the bridge that init creates. start registers this object with the
 * foreground monitor, then starts polling and the bridge. release refreshes tracking, stops the
 * monitor and releases the bridge.
 */
package ad.core;

import android.content.Context;
import android.os.Handler;

public class MediaVolumeController implements ForegroundMonitor.BackgroundListener, FloatCallback {


    /**
     * Created on the first getInstance call with new factories; later calls return this same
     * object.
     */
    private static MediaVolumeController instance;
    private final BridgeFactory bridgeFactory;
    private final StateHolderFactory stateHolderFactory;
    private AdWebBridge bridge;
    /**
     * The last value passed to onValueChanged, or 0 until the first change arrives.
     */
    private float volume = 0;
    private AdRegistry registry;

    public MediaVolumeController(BridgeFactory factory, StateHolderFactory factory1) {
        this.bridgeFactory = factory;
        this.stateHolderFactory = factory1;
    }

    /**
     * The registry is looked up on first use rather than at construction.
     */
    private AdRegistry getRegistry() {
        if (this.registry == null) {
            this.registry = AdRegistry.getInstance();
        }
        return this.registry;
    }

    public static MediaVolumeController getInstance() {
        if (instance == null) {
            StateHolderFactory stateHolderFactory = new StateHolderFactory();
            BridgeFactory bridgeFactory = new BridgeFactory();
            instance = new MediaVolumeController(bridgeFactory, stateHolderFactory);
        }
        return instance;
    }

    @Override
    public void onValueChanged(float v) {
        // The value is stored before publishing, so getVolume already returns it while the
        // sessions are being notified.
        this.volume = v;
        for (AdSessionImpl adSessionImpl : this.getRegistry().getActiveSessions()) {
            adSessionImpl.getPublisher().publishVolume(v);
        }
    }


    @Override
    public void onBackgroundChanged(boolean background) {
        if (background) {
            ViewabilityTracker2.getInstance().startPolling();
        } else {
            ViewabilityTracker2.getInstance().clearTracking();
        }
    }

    public void release() {
        ViewabilityTracker2.getInstance().refreshTracking();
        ForegroundMonitor.getInstance().stop();
        // Throws NullPointerException if init has not been called.
        this.bridge.release();
    }

    public float getVolume() {
        return volume;
    }

    public void init(Context ctx) {
        RatioCalculator missingPixelImpl = this.stateHolderFactory.createState();
        // new Handler() binds to the calling thread's looper, so init must be called on a thread
        // that has one.
        this.bridge = this.bridgeFactory.create(new Handler(), ctx, missingPixelImpl, this);
    }

    public void start() {
        ForegroundMonitor.getInstance().setListener(this);
        ForegroundMonitor.getInstance().start();
        ViewabilityTracker2.getInstance().startPolling();
        this.bridge.start();
    }
}
