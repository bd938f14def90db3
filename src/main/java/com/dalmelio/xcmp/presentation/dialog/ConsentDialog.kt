/*
 * Declares one show operation whose failure callback may receive a null FormError.
 */
package com.dalmelio.xcmp.presentation.dialog

import android.app.Activity
import com.dalmelio.xcmp.data.common.remote.dto.FormError

interface ConsentDialog {
    fun show(activity: Activity, onFailure: (FormError?) -> Unit)
}
