/*
 * Static pass-through that gives a ViewStructure a parent AutofillId plus a virtual child id via
 * setAutofillId.
 */
package autofill;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

public final class AutofillIdSetter {
    public static void setAutofillId(ViewStructure viewStructure,
                                     AutofillId id,
                                     int viewId) {
        viewStructure.setAutofillId(id, viewId);
    }
}
