/*
 * Shows a full-screen consent banner dialog that back presses and outside touches cannot close,
 * with its labels and notice text taken from a view model backed by a OneTrust data source.
 * onCreateView saves the activity's requested orientation, locks it, inflates the layout, fills
 * the labels and title and runs a first title autoscale. It then posts a block that builds the
 * clickable notice text and starts the autoscale of the other views. The two buttons pass
 * MANAGE_SETTINGS or ACCEPT_ALL to the view model. onDestroyView restores the saved orientation,
 * so the lock lasts until the view is destroyed.
 */
package com.almedex.fadscontroler.tcfconsentonetrust.presentation

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.almedex.fadscontroler.FadsLogger
import com.almedex.fadscontroler.R
import com.almedex.fadscontroler.ScreenOrientationHelper
import com.almedex.fadscontroler.onetrust.data.OneTrustDataSource
import com.almedex.fadscontroler.onetrust.ui.ConsentAction
import com.almedex.fadscontroler.onetrust.ui.OneTrustNoticeText
import com.almedex.fadscontroler.onetrust.ui.TitleAutoscaleCallback

/**
 * Fragment to hold and manage FAdsTCF OneTrust Banner Dialog.
 */
class FAdsTCFOneTrustBannerDialogFragment : DialogFragment() {

    /**
     * Created on first use, and this same delegate serves both the immediate title autoscale and
     * the deferred one started in waitUntilTitleIsReady.
     */
    private val fAdsTCFUITextAutoscalingDelegate by lazy { FAdsTCFUITextAutoscalingDelegate() }

    /**
     * Built lazily on first access, which happens in onCreateView when the labels are read; all
     * text and clicks in this dialog go through this one instance.
     */
    private val fAdsTCFOneTrustViewModel by lazy {
        FAdsTCFOneTrustViewModel(
            OneTrustDataSource()
        )
    }
    /**
     * Orientation to put back in onDestroyView; SCREEN_ORIENTATION_UNSPECIFIED is stored when
     * there is no activity.
     */
    private var previousOrientation: Int
    init {
        val activity = activity
        // At construction the fragment is not yet attached, so activity is null and the fallback
        // is stored; onCreateView overwrites it before locking.
        previousOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before onCreateDialog builds the dialog, or it does
        // not take effect.
        setStyle(STYLE_NORMAL, R.style.FAdsTCFOneTrustBannerDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes it so the dialog stays open, while other keys
        // return false and are handled normally; the message is logged for every key event, not
        // only back.
        dialog.setOnKeyListener { _, keyCode, _ ->
            FadsLogger.logger("FAdsTCFCmpOneTrustSDK:  + there's no way to go back")
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    @Suppress("LongMethod", "ComplexMethod")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //Set up width and hight for dialog.
        setUpWidthAndHeightForDialog()

        //Set up device orientation.
        val screenOrientationHelper = ScreenOrientationHelper.instance
        // Re-read now that the fragment is attached and right before the lock, so onDestroyView
        // restores the orientation the activity had when this view was created.
        previousOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        screenOrientationHelper.lockOrientation(activity)

        //Create root view for this fragment dialog.
        val root = inflater.inflate(R.layout.fads_tcf_one_trust_banner_dialog, container, false)

        //Initialize all views.
        val closeButton = root.findViewById<AppCompatImageView>(R.id.one_trust_banner_close)
        val logoView = root.findViewById<AppCompatImageView>(R.id.one_trust_banner_logo)
        val titleView = root.findViewById<AppCompatTextView>(R.id.one_trust_banner_title)
        val descriptionView = root.findViewById<AppCompatTextView>(R.id.one_trust_banner_description)
        val acceptAllButton = root.findViewById<AppCompatImageView>(R.id.one_trust_banner_accept_all)
        val acceptAllTextView = root.findViewById<AppCompatTextView>(R.id.one_trust_banner_accept_all_text)
        val manageSettingsButton = root.findViewById<AppCompatTextView>(R.id.one_trust_banner_manage_settings)

        //Initialize text views with localised labels.
        acceptAllTextView.text = fAdsTCFOneTrustViewModel.acceptAllText
        manageSettingsButton.text = fAdsTCFOneTrustViewModel.manageSettingsText

        //Measure screen size for autoscaling.
        val screenSizeMeasure = screenOrientationHelper.getScreenSize(activity)
        val screenSize = ScreenSize(screenSizeMeasure.first, screenSizeMeasure.second)

        //Scale text views accordingly.
        root.context.let { screenOrientationHelper.prepareContext(it) }
        // Posted to the root's message queue, so the notice text and the autoscale of the other
        // views run after onCreateView returns, after the title text and first title autoscale
        // below are applied.
        root.post {
            waitUntilTitleIsReady(
                titleView,
                descriptionView,
                screenSize,
                root,
                acceptAllButton,
                logoView,
                closeButton,
                manageSettingsButton
            )
        }
        titleView.text = fAdsTCFOneTrustViewModel.titleText
        // Runs now with the screen width and the context's scale factor, so the title is sized
        // once before the posted block runs.
        fAdsTCFUITextAutoscalingDelegate.applyAutoscale(
            titleView,
            screenSize.width,
            root,
            screenOrientationHelper.getScaleFactor(root.context)
        )

        //Manage UI callbacks.
        manageSettingsButton.setOnClickListener {
            // Both buttons only hand the chosen ConsentAction to the view model; the fragment does
            // not dismiss itself here.
            fAdsTCFOneTrustViewModel.onActionClicked(ConsentAction.MANAGE_SETTINGS)
        }
        acceptAllButton.setOnClickListener {
            fAdsTCFOneTrustViewModel.onActionClicked(ConsentAction.ACCEPT_ALL)
        }
        return root
    }
    companion object {

        /**
         * Factory for a new instance; it passes no arguments, so the fragment's arguments bundle
         * stays empty.
         */
        fun create() = FAdsTCFOneTrustBannerDialogFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the lock from onCreateView with the orientation saved there.
        ScreenOrientationHelper.instance.restoreOrientation(activity, previousOrientation)
    }

    private fun setUpOneTrustBannerSpannableAlertNoticeText(
        descriptionView: AppCompatTextView,
        oneTrustNoticeText: OneTrustNoticeText?,
        oneTrustBannerDataText: String?
    ) {
        try {
            // A null notice text leaves the description view unchanged; any exception while
            // building or applying the span is caught and logged, so the dialog still shows.
            oneTrustNoticeText ?: return
            val spannableString = SpannableBuilder().build(
                oneTrustNoticeText,
                oneTrustBannerDataText
            ) {
                // Given to the span builder as the action for the vendor-list link.
                showVendorListScreen()
            }

            TextSpanApplier().applyTo(descriptionView, spannableString)
        } catch (t: Throwable) {
            FadsLogger.logger(
                "FAdsTCFCmpOneTrustSDK:  + error in setUpOneTrustBannerAlertNoticeText %s: ",
                t.message
            )
        }
    }

    /**
     * Sets a white background, drops the title bar and requests a window that matches the parent
     * in both directions.
     */
    private fun setUpWidthAndHeightForDialog() {
        dialog?.window?.let { window ->
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            // Without window attributes the size step is skipped, while the title and background
            // changes above still apply.
            val windowParams = window.attributes ?: return
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Opens the partner list page with an ACTION_VIEW intent; in this code it runs only from the
     * notice-text link.
     */
    private fun showVendorListScreen() {
        try {
            val vendorListUrl = "https://studio.example/list-of-partners.html"
            val pIntent = Intent(Intent.ACTION_VIEW, Uri.parse(vendorListUrl))
            // If no app can open the link, startActivity throws and the catch below logs it
            // instead of crashing.
            startActivity(pIntent)
        } catch (t: Throwable) {
            FadsLogger.logger(
                "FAdsTCFCmpOneTrustSDK: " +
                        " + error in SpannableString, oneTrustBannerDataText %s: ",
                t.localizedMessage
            )
        }
    }

    private fun waitUntilTitleIsReady(
        titleTextView: AppCompatTextView,
        descriptionTextView: AppCompatTextView,
        screenSize: ScreenSize,
        root: View,
        acceptAllButton: AppCompatImageView,
        logoView: AppCompatImageView,
        closeButton: AppCompatImageView,
        manageSettingsButton: AppCompatTextView
    ) {
        // The description text is filled before startTitleAutoscale receives the description view.
        setUpOneTrustBannerSpannableAlertNoticeText(
            descriptionTextView,
            fAdsTCFOneTrustViewModel.noticeText,
            fAdsTCFOneTrustViewModel.noticeMessage
        )
        // TitleAutoscaleCallback gets the screen size and every inflated view except the
        // accept-all label.
        fAdsTCFUITextAutoscalingDelegate.startTitleAutoscale(
            root,
            descriptionTextView,
            TitleAutoscaleCallback(
                screenSize,
                root,
                acceptAllButton,
                logoView,
                closeButton,
                descriptionTextView,
                manageSettingsButton,
                titleTextView
            )
        )
    }
}
