/*
 * Visits the direct children of a view group and produces on-screen rectangles for views. traverse
 * does not recurse on its own: it calls the callback once for each direct child, and the callback
 * may call traverse again to go deeper. Children are visited either in index order or grouped by
 * ascending getZ value.
 */
package ad.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 视图树遍历器，用于遍历视图树并处理节点及其子节点
 *
 */
public class ViewTreeTraverser implements ViewTraverser {
    /**
     * Shared by every describeView call, and each call overwrites it.
     */
    private final int[] location = new int[2];

    /**
     * 按Z轴顺序遍历子视图节点
     */
    private void visitChildrenByZ(ViewGroup parent, JSONObject args, ViewTraverser.Callback callback, boolean idleEnd) {
        // Children with equal z stay in index order inside their group. For example, children with
        // z values 4, 0, 4 are visited as the second child, then the first, then the third.
        HashMap zMap = new HashMap();

        int i;
        for (i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            Float zValue = child.getZ();
            ArrayList<View> viewList = (ArrayList) zMap.get(zValue);
            if (viewList == null) {
                viewList = new ArrayList();
                zMap.put(zValue, viewList);
            }

            viewList.add(child);
        }

        ArrayList<Float> zValues = new ArrayList(zMap.keySet());
        Collections.sort(zValues);

        for (i = 0; i < zValues.size(); ++i) {
            ArrayList<View> views = (ArrayList) zMap.get(zValues.get(i));
            Iterator viewIterator = views.iterator();

            while (viewIterator.hasNext()) {
                View view = (View) viewIterator.next();
                callback.onViewVisited(view, this, args, idleEnd);
            }
        }

    }

    /**
     * 按顺序遍历子视图节点
     */
    private void visitChildrenInOrder(ViewGroup parent, JSONObject args, ViewTraverser.Callback callback, boolean idleEnd) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            callback.onViewVisited(parent.getChildAt(i), this, args, idleEnd);
        }

    }

    /**
     * @param view 要描述的视图
     * @return JSONObject 视图的JSON表示
     */
    public JSONObject describeView(View view) {
        // A null view yields an all-zero rectangle, which ViewabilityTracker2 uses as its root
        // JSON object.
        if (view == null) {
            return JsonUtils.createRect(0, 0, 0, 0);
        } else {
            int width = view.getWidth();
            int height = view.getHeight();
            view.getLocationOnScreen(this.location);
            return JsonUtils.createRect(this.location[0], this.location[1], width, height);
        }
    }

    public JSONObject getViewInfo(View view) {
        return this.describeView(view);
    }

    public void traverse(View root, JSONObject args, ViewTraverser.Callback callback, boolean useZOrder,
                         boolean idleEnd) {
        // A view that is not a group has no children, so nothing is visited.
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            if (useZOrder) {
                this.visitChildrenByZ(parent, args, callback, idleEnd);
            } else {
                this.visitChildrenInOrder(parent, args, callback, idleEnd);
            }

        }
    }
}
