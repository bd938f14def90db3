/*
 * Runs a periodic pass on the main thread that measures tracked ad views and hands the JSON
 * results to a sender. startPolling posts a pass at once and then every 200 ms through the static
 * pollHandler. Each pass resets its counters, describes hidden and visible tracked views, and then
 * reports the node count and elapsed time to listeners. The tree walk alternates with
 * ViewTraverser: traverse calls onViewVisited for each child, and onViewVisited records the view
 * and calls traverse again. visitCount, obstructions and hasObstruction belong to the single
 * instance and are reset at the start of each pass.
 */
package ad.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.algorixco.walking.b_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ViewabilityTracker2 implements ViewTraverser.Callback {
    /**
     * Used only by refreshTracking to post the sender reset onto the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ViewabilityTracker viewRegistry;
    private List<TickListener> listeners;
    private TraverserProvider traverserProvider;
    private boolean hasObstruction;
    private final List<ViewRef> obstructions;
    private static final Runnable sessionFlushTask = new Runnable() {
        public void run() {
            ViewabilityTracker2.getInstance().pollSession();
        }
    };
    /**
     * Each run posts one pass and queues itself again 200 ms later. The loop stops once
     * cancelPolling removes it and sets pollHandler to null.
     */
    private static final Runnable pollTask = new Runnable() {
        public void run() {
            if (pollHandler != null) {
                pollHandler.post(sessionFlushTask);
                pollHandler.postDelayed(this, 200L);
            }
        }
    };
    /**
     * Taken from Clock.now at the end of resetState; notifyListeners subtracts it to time the
     * pass.
     */
    private long startTime;
    private JsonConfigHolder sessionSender;
    /**
     * Number of views recorded in the current pass, reported to listeners.
     */
    private int visitCount;
    private static Handler pollHandler = null;
    /**
     * Created eagerly; the constructor is package-private.
     */
    private static ViewabilityTracker2 instance = new ViewabilityTracker2();

    public static ViewabilityTracker2 getInstance() {
        return instance;
    }

    ViewabilityTracker2() {
        this.listeners = new ArrayList<>();
        this.hasObstruction = false;
        this.obstructions = new ArrayList<>();
        this.viewRegistry = new ViewabilityTracker();
        this.traverserProvider = new TraverserProvider();
        this.sessionSender = new JsonConfigHolder(new TaskQueue());
    }

    public void startPolling() {
        schedulePolling();
    }

    /**
     * A non-null pollHandler means polling is already running, so repeated calls do not start a
     * second loop.
     */
    private void schedulePolling() {
        if (pollHandler == null) {
            pollHandler = new Handler(Looper.getMainLooper());
            pollHandler.post(sessionFlushTask);
            pollHandler.postDelayed(pollTask, 200L);
        }
    }

    public void clearTracking() {
        cancelPolling();
    }

    private void cancelPolling() {
        if (pollHandler != null) {
            pollHandler.removeCallbacks(pollTask);
            pollHandler = null;
        }
    }

    /**
     * resetState must run first because it clears the counters and records the start time; the
     * listeners then receive the count produced by flushSessions.
     */
    private void pollSession() {
        resetState();
        flushSessions();
        notifyListeners();
    }

    private void visitChild(View view, ViewTraverser traverser, JSONObject args,
                            b_2 viewType, boolean idk) {
        // isParentView fills the traverse argument that ViewTreeTraverser treats as z ordering, so
        // only PARENT_VIEW children are walked by z.
        boolean isParentView = viewType == b_2.PARENT_VIEW;
        traverser.traverse(view, args, this, isParentView, idk);
    }

    /**
     * On a registry hit, the token and retry-focus flag go into the view's JSON and markObstructed
     * is called; the caller then stops descending.
     */
    private boolean recordRegisteredView(View view, JSONObject args) {
        String viewToken = viewRegistry.takeViewToken(view);
        if (viewToken != null) {
            JsonUtils.putString(args, viewToken);
            JsonUtils.putFlag(args, viewRegistry.shouldRetryFocus(view));
            viewRegistry.markObstructed();
            return true;
        }
        return false;
    }

    /**
     * A hit makes descendants be walked with the flag set, so none of them is collected as an
     * obstruction.
     */
    private boolean recordHasEntry(View view, JSONObject args) {
        ViewabilityTracker.ViewEntry record = viewRegistry.takeTrackedView(view);
        if (record != null) {
            JsonUtils.putEntry(args, record);
            return true;
        }
        return false;
    }

    /**
     * Adds a child description only when the registry has a reason for the token; otherwise args
     * is left unchanged.
     */
    private void recordAttributeView(String viewToken, View view, JSONObject args) {
        ViewTraverser traverser = traverserProvider.getTraverser();
        String focusReason = viewRegistry.getReason(viewToken);
        if (focusReason != null) {
            JSONObject child = traverser.describeView(view);
            JsonUtils.putString(child, viewToken);
            JsonUtils.putReason(child, focusReason);
            JsonUtils.putChild(args, child);
        }
    }

    private void notifyListeners() {
        long elapsed = Clock.now() - startTime;
        notifyIntervalListeners(elapsed);
    }

    /**
     * onTick receives the value converted from nanoseconds to milliseconds, so 3,000,000 becomes
     * 3, while onTimedTick receives it unconverted.
     */
    private void notifyIntervalListeners(long timeMillis) {
        if (listeners.size() > 0) {
            Iterator timedListenerIterator = listeners.iterator();
            while (timedListenerIterator.hasNext()) {
                TickListener listener = (TickListener) timedListenerIterator.next();
                listener.onTick(visitCount, TimeUnit.NANOSECONDS.toMillis(timeMillis));
                if (listener instanceof TimedListener) {
                    ((TimedListener) listener).onTimedTick(visitCount, timeMillis);
                }
            }
        }
    }

    private void resetState() {
        visitCount = 0;
        obstructions.clear();
        hasObstruction = false;
        // hasObstruction becomes true if any registered session has obstructions, and the loop
        // stops at the first one found.
        Iterator sessionIterator = AdRegistry.getInstance().getSessions().iterator();
        while (sessionIterator.hasNext()) {
            AdSessionImpl session = (AdSessionImpl) sessionIterator.next();
            if (session.hasObstructions()) {
                hasObstruction = true;
                break;
            }
        }
        startTime = Clock.now();
    }

    /**
     * The registry is refreshed before its id sets are read and reset after, so each pass works on
     * one snapshot.
     */
    void flushSessions() {
        viewRegistry.refresh();
        long timestamp = Clock.now();
        ViewTraverser traverser = traverserProvider.getRootTraverser();
        // Each hidden token is sent alone in its own scheduleTrack call, with an all-zero root
        // plus a child description when a reason exists.
        if (viewRegistry.getHiddenIds().size() > 0) {
            Iterator hiddeniterator = viewRegistry.getHiddenIds().iterator();
            while (hiddeniterator.hasNext()) {
                String viewToken = (String) hiddeniterator.next();
                JSONObject siblings = traverser.describeView(null);
                recordAttributeView(viewToken, viewRegistry.getViewById(viewToken), siblings);
                JsonUtils.normalize(siblings);
                HashSet<String> set = new HashSet<>();
                set.add(viewToken);
                sessionSender.scheduleTrack(siblings, set, timestamp);
            }
        }
        // All visible tokens share one walk from the root object; when none is visible, the sender
        // is reset instead.
        if (viewRegistry.getVisibleIds().size() > 0) {
            JSONObject contents = traverser.describeView(null);
            visitChild(null, traverser, contents, b_2.PARENT_VIEW, false);
            JsonUtils.normalize(contents);
            sessionSender.scheduleReport(contents, viewRegistry.getVisibleIds(), timestamp);
            // Every session receives the same obstructions list collected during this walk.
            if (hasObstruction) {
                Iterator sessionIterator = AdRegistry.getInstance().getSessions().iterator();
                while (sessionIterator.hasNext()) {
                    AdSessionImpl session = (AdSessionImpl) sessionIterator.next();
                    session.setObstructions(obstructions);
                }
            }
        } else {
            sessionSender.scheduleReset();
        }
        viewRegistry.reset();
    }

    /**
     * Invisible and UNDERLYING_VIEW views are skipped together with their subtrees and are not
     * counted. Every other view is described, added under args and counted, and the walk stops
     * descending at a registered view.
     */
    public void onViewVisited(View view, ViewTraverser traverser, JSONObject args, boolean idk) {
        if (!ViewUtils.isVisible(view)) {
            return;
        }
        b_2 viewType = viewRegistry.getViewType(view);
        if (viewType == b_2.UNDERLYING_VIEW) {
            return;
        }
        JSONObject target = traverser.describeView(view);
        JsonUtils.putChild(args, target);
        if (recordRegisteredView(view, target)) {
            ++visitCount;
            return;
        }
        boolean hasEntry = recordHasEntry(view, target);
        // Once the flag is true it is passed to every deeper call, so no view below a tracked
        // entry is added to obstructions.
        boolean flag = idk || hasEntry;
        if (hasObstruction && viewType == b_2.OBSTRUCTION_VIEW && !flag) {
            obstructions.add(new ViewRef(view));
        }
        visitChild(view, traverser, target, viewType, flag);
        ++visitCount;
    }

    /**
     * Stops polling, drops all listeners, then resets the sender on the main thread.
     */
    public void refreshTracking() {
        clearTracking();
        listeners.clear();
        mainHandler.post(new Runnable() {
            public void run() {
                sessionSender.scheduleReset();
            }
        });
    }

    public interface TimedListener extends TickListener {
        void onTimedTick(int nodeCount, long elapsedTimeNs);
    }

    public interface TickListener {
        void onTick(int nodeCount, long elapsedTimeMs);
    }
}
