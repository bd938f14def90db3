/*
 * Static pass-through that applies the given hint strings to a ViewStructure via setAutofillHints.
 */
package autofill;

import android.view.ViewStructure;

public final class AutofillHintsSetter {
    public static void setAutofillHints(ViewStructure viewStructure,
                                        String[] hints) {
        viewStructure.setAutofillHints(hints);
    }
}
