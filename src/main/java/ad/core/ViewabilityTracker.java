/*
 * Works out, on each refresh pass, which registered ad sessions have a view that passes the checks
 * and why the others do not, for later lookups by view or id. refresh reads every session from
 * AdRegistry and tests each ad view with getObstructionReason. It then fills the visible and
 * hidden id sets, the reason map, the view-to-id tokens and the obstruction entries. Results
 * accumulate across refresh calls until reset clears them. The take methods remove what they
 * return, so each token or entry is handed out once.
 */
package ad.core;

import android.view.View;
import android.view.ViewParent;

import com.iab.omid.library.algorixco.walking.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewabilityTracker {
    private final HashMap<View, String> viewTokens = new HashMap<>();
    private final HashMap<View, ViewEntry> trackedViews = new HashMap<>();
    private final HashMap<String, View> viewsById = new HashMap<>();
    private final HashSet<View> parentViews = new HashSet<>();
    private final HashSet<String> visibleIds = new HashSet<>();
    private final HashSet<String> hiddenIds = new HashSet<>();
    private final HashMap<String, String> reasons = new HashMap<>();
    /**
     * Keys are weak so dropped views can be collected. A value of false means focus loss was seen
     * once, and true means shouldRetryFocus has since marked the view.
     */
    private final Map<View, Boolean> focusCache = new WeakHashMap<>();
    private boolean obstructed;

    /**
     * A view without focus is treated as focused the first time, when it is cached as false. It
     * only reports focus loss after shouldRetryFocus flips its entry to true, and regaining focus
     * removes the entry.
     */
    private Boolean checkWindowFocus(View view) {
        if (view.hasWindowFocus()) {
            focusCache.remove(view);
            return false;
        }
        if (focusCache.containsKey(view)) {
            return focusCache.get(view);
        }
        focusCache.put(view, false);
        return false;
    }

    private String getObstructionReason(View view) {
        if (!view.isAttachedToWindow()) {
            return "notAttached";
        }
        if (checkWindowFocus(view)) {
            return "noWindowFocus";
        }
        // The chain, starting with the view itself, is added to parentViews only when no level
        // gives a reason, so a rejected view leaves no parents behind.
        HashSet<View> discoveredParents = new HashSet<>();
        View current = view;
        while (current != null) {
            String reason = ViewUtils.getViewReason(current);
            if (reason != null) {
                return reason;
            }
            discoveredParents.add(current);
            ViewParent parent = current.getParent();
            // The walk ends at the first parent that is not a View.
            current = parent instanceof View ? (View) parent : null;
        }
        parentViews.addAll(discoveredParents);
        return null;
    }

    private void registerAds(AdSessionImpl adSession) {
        for (FriendlyObstructionInfo obstruction : adSession.getObstructions()) {
            registerView(obstruction, adSession);
        }
    }

    private void registerView(FriendlyObstructionInfo obstruction, AdSessionImpl adSession) {
        View view = obstruction.getViewReference().get();
        if (view == null) {
            return;
        }

        // A view listed as an obstruction by several sessions keeps one entry that collects every
        // ad id. Refreshing without reset adds the same id again.
        ViewEntry existingEntry = trackedViews.get(view);
        if (existingEntry != null) {
            existingEntry.addId(adSession.getAdId());
            return;
        }

        trackedViews.put(view, new ViewEntry(obstruction, adSession.getAdId()));
    }

    public HashSet<String> getVisibleIds() {
        return visibleIds;
    }

    public String takeViewToken(View view) {
        if (viewTokens.size() == 0) {
            return null;
        }

        // Removing the mapping means a second call for the same view returns null.
        String token = viewTokens.get(view);
        if (token != null) {
            viewTokens.remove(view);
        }
        return token;
    }

    public void markObstructed() {
        obstructed = true;
    }

    public b_2 getViewType(View view) {
        if (parentViews.contains(view)) {
            return b_2.PARENT_VIEW;
        }
        // Views outside any passing parent chain count as obstructions once markObstructed has
        // been called, and as underlying views otherwise.
        return obstructed ? b_2.OBSTRUCTION_VIEW : b_2.UNDERLYING_VIEW;
    }

    public View getViewById(String adId) {
        return viewsById.get(adId);
    }

    public String getReason(String adId) {
        return reasons.get(adId);
    }

    public void refresh() {
        AdRegistry registry = AdRegistry.getInstance();
        if (registry == null) {
            return;
        }

        for (AdSessionImpl session : registry.getSessions()) {
            View adView = session.getAdView();
            if (!session.isRegistered()) {
                continue;
            }

            String adId = session.getAdId();
            // A registered session with no view is counted as hidden with the reason noAdView.
            if (adView == null) {
                hiddenIds.add(adId);
                reasons.put(adId, "noAdView");
                continue;
            }

            String reason = getObstructionReason(adView);
            if (reason == null) {
                visibleIds.add(adId);
                viewTokens.put(adView, adId);
                registerAds(session);
            } else if (reason != "noWindowFocus") {
                hiddenIds.add(adId);
                viewsById.put(adId, adView);
                reasons.put(adId, reason);
            }
        }
    }

    public void reset() {
        viewTokens.clear();
        trackedViews.clear();
        viewsById.clear();
        parentViews.clear();
        visibleIds.clear();
        hiddenIds.clear();
        reasons.clear();
        // focusCache survives reset, so focus-loss marks carry over between passes.
        obstructed = false;
    }

    public HashSet<String> getHiddenIds() {
        return hiddenIds;
    }

    public ViewEntry takeTrackedView(View view) {
        ViewEntry entry = trackedViews.get(view);
        if (entry != null) {
            trackedViews.remove(view);
        }
        return entry;
    }

    /**
     * Pairs one friendly obstruction with the ad ids of the sessions that listed its view.
     */
    public static class ViewEntry {
        private final FriendlyObstructionInfo adSession;
        private final ArrayList<String> ids = new ArrayList<>();

        public ViewEntry(FriendlyObstructionInfo adSession, String adId) {
            this.adSession = adSession;
            addId(adId);
        }

        public FriendlyObstructionInfo getAdSession() {
            return adSession;
        }

        public ArrayList<String> getIds() {
            return ids;
        }

        public void addId(String adId) {
            ids.add(adId);
        }
    }

    // Marks a view that lost window focus; returns true if it was not being tracked.
    public boolean shouldRetryFocus(View view) {
        if (focusCache.containsKey(view)) {
            focusCache.put(view, true);
            return false;
        }
        return true;
    }

}
