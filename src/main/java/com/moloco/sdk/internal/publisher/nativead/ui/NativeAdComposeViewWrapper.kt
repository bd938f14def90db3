/*
 * Builds a ComposeView that renders the given composable inside MaterialTheme, so Compose native
 * ad content can sit in an ordinary View hierarchy.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView

fun NativeAdComposeViewWrapper(
    context: Context,
    content: @Composable (Modifier) -> Unit,
): ComposeView {
    return ComposeView(context).apply {
        setContent {
            MaterialTheme {
                // The content fills the view only if it applies this modifier.
                content(Modifier.fillMaxSize())
            }
        }
    }
}
