/*
 * A full-screen, translucent dialog that hosts the WebView supplied by a WebViewController in a
 * white FrameLayout. The dialog can't be cancelled by the user. When it is created, it copies the
 * host activity's immersive state. If the activity hides both the status and navigation bars, the
 * dialog hides its own bars too and extends into the display cutout. Otherwise it keeps the
 * default system bars. Any failure while applying immersive mode is logged and swallowed, so the
 * dialog is still shown.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.WindowInsetsCompat

internal class CmpDialog(
    private val webViewClient: WebViewController,
    private val activity: Activity
) :
    Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        // Add the WebView to the layout
        val layout = FrameLayout(context).apply {
            setBackgroundColor(Color.WHITE)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // fitsSystemWindows pads the layout by the system bar insets, so the WebView stays
            // clear of any bars that remain visible.
            fitsSystemWindows = true
            // The WebView comes from the controller. The dialog only places it in its layout.
            addView(webViewClient.getWebView())
        }
        setContentView(layout)
        // Immersive setup runs after the content is set. Any failure leaves the dialog showing
        // with its default system bars instead of crashing.
        window?.let { window ->
            try {
                applyImmersiveMode(this, window)
            } catch (e: Exception) {
                Logger2.log("CMPDialog error in onCreate: ${e.localizedMessage}", null)
            } catch (error: NoSuchMethodError) {
                Logger2.log("CMPDialog error in onCreate: ${error.localizedMessage}", null)
            } catch (error: NoSuchFieldError) {
                Logger2.log("CMPDialog error in onCreate: ${error.localizedMessage}", null)
            } catch (error: NoClassDefFoundError) {
                Logger2.log("CMPDialog error in onCreate: ${error.localizedMessage}", null)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Called each time the dialog starts, so back presses and outside touches never dismiss
        // it.
        setCancelable(false)
    }

    private companion object {

        /**
         * Bars are hidden here only when the activity's window already hides both status and
         * navigation bars. If the activity hides just one of them, nothing is changed.
         */
        fun applyImmersiveMode(dialog: CmpDialog, window: Window) {
            val activityWindow = dialog.activity.window
            val needsImmersiveMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // For API 30+ (Android 11)
                val insets = activityWindow.decorView.rootWindowInsets
                // Root insets are null while the activity's decor view isn't attached. The dialog
                // then keeps its bars.
                if (insets == null) {
                    false
                } else {
                    val statusBarVisible = WindowInsetsCompat.toWindowInsetsCompat(insets)
                        .isVisible(WindowInsetsCompat.Type.statusBars())
                    val navBarVisible = WindowInsetsCompat.toWindowInsetsCompat(insets)
                        .isVisible(WindowInsetsCompat.Type.navigationBars())
                    // Both bars must be hidden. For example, a hidden status bar with a visible
                    // navigation bar gives false.
                    !statusBarVisible && !navBarVisible
                }
            } else {
                // Below API 30
                @Suppress("DEPRECATION")
                val uiOptions = activityWindow.decorView.systemUiVisibility
                (uiOptions and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        && (uiOptions and View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN
            }

            if (needsImmersiveMode) {
                // On API 28+ the window is painted white and laid out into the cutout along the
                // short edges, matching the white layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                    window.attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }

                // API 30+ hides bars through the insets controller. Older versions set the sticky
                // immersive flags on the dialog's decor view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // If the controller is null, the bars are left as they are.
                    window.decorView.windowInsetsController?.let {
                        it.hide(WindowInsets.Type.systemBars())
                        // A swipe shows the bars briefly, and they hide again afterwards.
                        it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    // Below API 30
                    @Suppress("DEPRECATION")
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                }
            }
        }
    }
}
