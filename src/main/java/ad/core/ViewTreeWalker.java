package ad.core;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

/**
 * Roots are discovered from {@link AdRegistry#getSessions()} + {@link AdSessionImpl#getView()},
 * and the per-root window metadata is a zero rect.
 */
public class ViewTreeWalker implements ViewTraverser {

    private final ViewTraverser gameRef;

    public ViewTreeWalker(ViewTraverser gameRef) {
        this.gameRef = gameRef;
    }

    @Override
    public JSONObject getViewInfo(View view) {
        // Emit a zero rect.
        return JsonUtils.createRect(0, 0, 0, 0);
    }

    @Override
    public void traverse(View root, JSONObject frame, ViewTraverser.Callback callback, boolean selective, boolean includeText) {
        ArrayList<View> roots = collectRootViews();
        for (View r : roots) {
            callback.visit(r, gameRef, frame, includeText);
        }
    }

    ArrayList<View> collectRootViews() {
        ArrayList<View> result = new ArrayList<>();
        AdRegistry reg = AdRegistry.getInstance();
        // Without a registry there are no roots and the callback never runs.
        if (reg == null) return result;

        Collection<AdSessionImpl> sessions = reg.getSessions();
        // dedupe by root view identity
        IdentityHashMap<View, View> seen = new IdentityHashMap<>(sessions.size() * 2 + 3);
        for (AdSessionImpl s : sessions) {
            View v = s.getView();
            if (v == null) continue;
            if (!ViewUtils.isVisibleView(v)) continue;
            View root = v.getRootView();
            if (root == null) continue;
            // Several sessions inside one window share a root, which is then visited once.
            if (seen.containsKey(root)) continue;
            seen.put(root, root);

            // Keep roots sorted by ascending elevation; equal elevations keep insertion order.
            float z = ViewUtils.getElevation(root);
            int idx = result.size();
            // Insertion sort: step back only past strictly higher elevations. With elevations [0,
            // 4, 8] and z = 4, the root lands at index 2, after the existing 4.
            while (idx > 0 && ViewUtils.getElevation(result.get(idx - 1)) > z) {
                idx--;
            }
            result.add(idx, root);
        }
        return result;
    }
}
