/*
 * Compose modifier that, after each global layout pass, resolves the button's info from its layout
 * coordinates, using the saved button's bounds as the previous bounds, and passes the result to
 * the callback.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.modifiers

import android.annotation.SuppressLint
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.utils.ButtonStateResolver
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService.Models.ButtonInfo

// Reports the button's resolved layout state whenever it differs from the saved one.
@SuppressLint("ModifierFactoryExtensionFunction")
internal fun trackButtonState(
    modifier: Modifier,
    savedStateButton: ButtonInfo,
    updateButtonState: (ButtonInfo) -> Unit,
): Modifier = modifier
    .onGloballyPositioned { coordinates: LayoutCoordinates ->
        val resolvedButtonInfo = ButtonStateResolver.resolve(
            layoutCoordinates = coordinates,
            previousBounds = savedStateButton.bounds(),
        )
        // Invalid results are dropped, and equal ones are skipped so that layout passes with no
        // change do not fire the callback.
        if (ButtonStateResolver.isValid(resolvedButtonInfo) && resolvedButtonInfo != savedStateButton){
            updateButtonState(resolvedButtonInfo)
        }
    }
