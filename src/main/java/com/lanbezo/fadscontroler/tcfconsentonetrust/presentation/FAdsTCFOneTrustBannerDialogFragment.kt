/*
 * Shows a full-screen consent banner that cannot be dismissed with back or an outside touch, and
 * it locks the activity to portrait while the banner's view exists. onCreateView inflates the
 * layout and fills the header, footer and title text from BannerPresenter. It then shrinks the
 * title to the screen width and wires the settings text and accept image to applyConsentChoice.
 * Work that needs laid-out views is posted to the root view. There, the body text becomes a
 * clickable span that opens the partner list, and BannerLayoutHelper fits the notice text around
 * the images and buttons. onDestroyView hands the orientation saved before the lock back to the
 * activity.
 */
package com.lanbezo.fadscontroler.tcfconsentonetrust.presentation

import android.app.Dialog
import android.content.Intent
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

import app.consent.BannerLayoutHelper
import app.consent.BannerPresenter
import app.consent.LinkTextStyler
import app.consent.OneTrustTextBuilder
import app.consent.ScreenSize

import com.lanbezo.fadscontroler.AdvertisingIdProvider
import com.lanbezo.fadscontroler.FadsLogger
import com.lanbezo.fadscontroler.R

import consent.banner.OneTrustTextParser

import fads.tcf.consent.OneTrustClickedState
import fads.tcf.consent.TextDataWithIndices
import fads.tcf.consent.TextSizeSetupConfig

class FAdsTCFOneTrustBannerDialogFragment : DialogFragment() {
    /**
     * Created on first use inside onCreateView, after the fragment is attached. It supplies every
     * piece of banner text and receives the user's consent choice.
     */
    private val fAdsTCFOneTrustViewModel: BannerPresenter by lazy {
        BannerPresenter(OneTrustTextParser())
    }

    /**
     * Used twice: synchronously to shrink the title, and again inside the posted callback to fit
     * the notice text once the views exist.
     */
    private val fAdsTCFUITextAutoscalingDelegate: BannerLayoutHelper by lazy {
        BannerLayoutHelper()
    }

    /**
     * Captured in onCreateView just before the portrait lock; falls back to -1 if no activity is
     * attached then. onDestroyView hands this value back to restore orientation.
     */
    private var previousOrientation: Int = activity?.requestedOrientation ?: -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects the dialog if it runs before onCreateDialog builds it, which is
        // why it is called here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FAdsTCFTBottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        // The listener runs for every key event, so the log line is written on both key-down and
        // key-up. Only KEYCODE_BACK is consumed; every other key returns false and keeps its
        // normal handling.
        dialog.setOnKeyListener { _, keyCode, _ ->
            FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  + there's no way to go back")
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Disables going back
                return@setOnKeyListener true
            }
            false
        }

        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before inflation, while the window has no content yet, because
        // Window.requestFeature throws once content has been added.
        setUpWidthAndHeightForDialog()

        // Lock the orientation
        previousOrientation = activity?.requestedOrientation ?: -1
        // requestedOrientation is read just before this lock, so onDestroyView restores the
        // activity's earlier setting rather than portrait.
        AdvertisingIdProvider.lockPortraitOrientation(activity)

        val root = inflater.inflate(
            R.layout.fads_onetrust_tcf_banner_fragment, container, false
        )

        // Each lookup is asserted non-null, so a layout that lacks any of these ids fails here
        // with a NullPointerException.
        val fAdsTCFOneTrustTopImageBackgroundImage: AppCompatImageView =
            root.findViewById(R.id.fads_tcf_onetrust_top_image_background)!!
        val fAdsTCFOneTrustBottomImageBackgroundImage: AppCompatImageView =
            root.findViewById(R.id.fads_tcf_onetrust_bottom_image_background_bottom)!!
        val fAdsTCFOneTrustBannerMainTitle: AppCompatTextView =
            root.findViewById(R.id.fads_tcf_onetrust_banner_main_title)!!
        val fAdsTCFOneTrustAlertNoticeText: AppCompatTextView =
            root.findViewById(R.id.fads_tcf_onetrust_alert_notice_text)!!
        val fAdsTCFOneTrustImageAcceptCookies: AppCompatImageView =
            root.findViewById(R.id.fads_tcf_onetrust_image_accept_cookies)!!
        val fAdsCOneTrustCBTvAcceptCookies: AppCompatTextView =
            root.findViewById(R.id.fads_tcf_onetrust_tv_accept_cookies)!!
        val fAdsTCFOneTrustCookiesSettingButton: AppCompatTextView =
            root.findViewById(R.id.fads_tcf_onetrust_cookies_setting_button)!!


        fAdsCOneTrustCBTvAcceptCookies.text = fAdsTCFOneTrustViewModel.getHeaderText()
        fAdsTCFOneTrustCookiesSettingButton.text = fAdsTCFOneTrustViewModel.getFooterText()

        // Ensure views are measured and sized within the Activity context
        val screenSizePair = AdvertisingIdProvider.getScreenSize(activity)
        // The screen size is captured once and shared by the synchronous title shrink and the
        // posted layout work.
        val screenSize = ScreenSize(screenSizePair.first, screenSizePair.second)
        val displayDensity = AdvertisingIdProvider.getDisplayDensityDp(root.context)

        // post queues this work on the root's message queue, so it runs after onCreateView returns
        // and the view is attached. Meanwhile, the title text and its shrink below run first,
        // synchronously.
        root.post {
            waitUntilTitleIsReady(
                fAdsTCFOneTrustBannerMainTitle,
                fAdsTCFOneTrustAlertNoticeText,
                screenSize,
                root,
                fAdsTCFOneTrustImageAcceptCookies,
                fAdsTCFOneTrustBottomImageBackgroundImage,
                fAdsTCFOneTrustTopImageBackgroundImage,
                fAdsTCFOneTrustCookiesSettingButton
            )
        }


        // Get the main title
        fAdsTCFOneTrustBannerMainTitle.text = fAdsTCFOneTrustViewModel.getLinkText()
        // The title is sized against the whole screen width, not its own measured width, because
        // it has not been laid out yet. The tablet flag is passed straight through to the helper.
        fAdsTCFUITextAutoscalingDelegate.shrinkTextToFit(
            fAdsTCFOneTrustBannerMainTitle,
            screenSize.width,
            root,
            AdvertisingIdProvider.isTablet(root.context)
        )


        // Setting the "Cookies settings button" click
        fAdsTCFOneTrustCookiesSettingButton.setOnClickListener {
            // Only forwards the choice; neither click handler in this method dismisses the dialog
            // itself.
            fAdsTCFOneTrustViewModel.applyConsentChoice(OneTrustClickedState.MANAGE_SETTINGS)
        }


        // Setting the "Accept cookies button" click
        fAdsTCFOneTrustImageAcceptCookies.setOnClickListener {
            // The accept click is bound to the image view, not to the accept text label.
            fAdsTCFOneTrustViewModel.applyConsentChoice(OneTrustClickedState.ACCEPT_ALL)
        }

        return root
    }

    /*
    * Safe way to set up with and height for the dialog
    * */
    private fun setUpWidthAndHeightForDialog() {
        // The safe calls make this a no-op when there is no dialog or no window yet.
        dialog?.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)

            setBackgroundDrawable(ColorDrawable(Color.WHITE))

            // MATCH_PARENT on both axes, together with the white background set above, makes the
            // banner cover the whole screen.
            attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes?.height = WindowManager.LayoutParams.MATCH_PARENT

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Passes back the value captured in onCreateView, which is -1 if no activity was attached
        // at that time.
        AdvertisingIdProvider.setUpOrientation(activity, previousOrientation)
    }

    private fun setUpOneTrustBannerSpannableAlertNoticeText(
        fAdsTCFOneTrustAlertNoticeText: AppCompatTextView,
        bannerData: TextDataWithIndices?,
        bodyText: String
    ) {
        // Any failure while building or applying the span is logged and swallowed, so the posted
        // layout work continues with the notice left without links.
        try {
            // With no banner data the method returns early and the notice text keeps its layout
            // value, with no body text applied.
            val linkStyleConfig = bannerData ?: return

            // Create clickable text that opens the vendor list
            val spannableString = OneTrustTextBuilder().buildClickableText(linkStyleConfig, bodyText) {
                // This click callback is the only route to the partner list.
                showVendorListScreen()
            }

            // Apply clickable text to TextView
            LinkTextStyler().applyLinkText(fAdsTCFOneTrustAlertNoticeText, spannableString)

        } catch (error: Throwable) {
            FadsLogger.writeLog(
                "FAdsTCFCmpOneTrustSDK:  + error in setUpOneTrustBannerAlertNoticeText %s: ",
                error.message
            )
        }
    }

    private fun showVendorListScreen() {

        try {
            // A fixed partner-list page is opened through ACTION_VIEW. If no app can handle it,
            // startActivity throws ActivityNotFoundException, which the catch logs.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://partners.example/list-of-partners.html"))

            startActivity(intent)
        } catch (error: Throwable) {
            FadsLogger.writeLog(
                "FAdsTCFCmpOneTrustSDK:  + error in SpannableString, oneTrustBannerDataText %s: ",
                error.localizedMessage
            )
        }
    }

    /**
     * Runs inside the root.post callback. The span is applied first so that fitTextToBanner
     * measures the final notice text. The screen size, root and all seven banner views are bundled
     * into one TextSizeSetupConfig.
     */
    private fun waitUntilTitleIsReady(
        fAdsTCFOneTrustBannerMainTitle: AppCompatTextView,
        fAdsTCFOneTrustAlertNoticeText: AppCompatTextView,
        screenSize: ScreenSize,
        root: View,
        fAdsTCFOneTrustImageAcceptCookies: AppCompatImageView,
        fAdsTCFOneTrustBottomImageBackgroundImage: AppCompatImageView,
        fAdsTCFOneTrustTopImageBackgroundImage: AppCompatImageView,
        fAdsTCFOneTrustCookiesSettingButton: AppCompatTextView,

        ) {

        setUpOneTrustBannerSpannableAlertNoticeText(
            fAdsTCFOneTrustAlertNoticeText,
            fAdsTCFOneTrustViewModel.getBannerData(),
            fAdsTCFOneTrustViewModel.getBodyText()
        )

        fAdsTCFUITextAutoscalingDelegate.fitTextToBanner(
            root, fAdsTCFOneTrustAlertNoticeText, TextSizeSetupConfig(
                screenSize,
                root,
                fAdsTCFOneTrustImageAcceptCookies,
                fAdsTCFOneTrustBottomImageBackgroundImage,
                fAdsTCFOneTrustTopImageBackgroundImage,
                fAdsTCFOneTrustAlertNoticeText,
                fAdsTCFOneTrustCookiesSettingButton,
                fAdsTCFOneTrustBannerMainTitle
            )
        )
    }


    companion object {
        /**
         * A factory with no arguments, consistent with the empty constructor the framework uses to
         * recreate fragments.
         */
        fun newInstance(): FAdsTCFOneTrustBannerDialogFragment {
            return FAdsTCFOneTrustBannerDialogFragment()
        }
    }
}
