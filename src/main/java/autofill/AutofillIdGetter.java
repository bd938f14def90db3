/*
 * Static pass-through that returns the AutofillId the given ViewStructure reports.
 */
package autofill;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

public final class AutofillIdGetter {
    public static AutofillId getAutofillId(ViewStructure viewStructure) {
        return viewStructure.getAutofillId();
    }
}
