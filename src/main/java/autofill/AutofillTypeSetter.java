/*
 * Static pass-through that sets a ViewStructure's autofill type from the given integer constant.
 */
package autofill;

import android.view.ViewStructure;

public final class AutofillTypeSetter {
    public static void setAutofillType(ViewStructure viewStructure,
                                       int autofillType) {
        viewStructure.setAutofillType(autofillType);
    }
}
