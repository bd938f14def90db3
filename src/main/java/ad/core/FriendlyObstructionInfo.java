/*
 * Immutable record of a view marked as a friendly obstruction. It keeps a ViewRef around the view,
 * the view's canonical class name captured at construction, the obstruction purpose and a
 * description.
 */
package ad.core;

import android.view.View;

import com.iab.omid.library.algorixco.adsession.FriendlyObstructionPurpose;

public class FriendlyObstructionInfo {
    private final FriendlyObstructionPurpose purpose;
    private final ViewRef obstructedView;
    private final String viewClassName;
    private final String description;

    public FriendlyObstructionInfo(View view, FriendlyObstructionPurpose purpose, String description) {
        obstructedView = new ViewRef(view);
        // Read eagerly so getViewClassName needs no live view. A null view cannot get past this
        // line, and anonymous or local view classes give null because they have no canonical name.
        viewClassName = view.getClass().getCanonicalName();
        this.purpose = purpose;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public ViewRef getView() {
        return obstructedView;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getViewClassName() {
        return viewClassName;
    }
}
