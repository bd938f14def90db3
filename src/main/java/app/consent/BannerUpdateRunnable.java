/*
 * Holds a consent banner dialog fragment together with its title, message, icon, container and
 * footer views and a ScreenSize value, so the work can run later on whatever executes this
 * Runnable. run passes everything unchanged to the fragment's static invokeWaitUntilTitleIsReady.
 */
package app.consent;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lanbezo.fadscontroler.tcfconsentonetrust.presentation.FAdsTCFOneTrustBannerDialogFragment;

public final class BannerUpdateRunnable implements Runnable {
    public final FAdsTCFOneTrustBannerDialogFragment fragment;
    public final AppCompatImageView acceptIcon;
    public final View container;
    public final AppCompatTextView footerText;
    public final AppCompatImageView rejectIcon;
    public final AppCompatImageView closeIcon;
    public final ScreenSize state;
    public final AppCompatTextView titleView;
    public final AppCompatTextView messageView;

    public BannerUpdateRunnable(FAdsTCFOneTrustBannerDialogFragment fragment, AppCompatTextView titleView, AppCompatTextView messageView, ScreenSize state, View container, AppCompatImageView acceptIcon, AppCompatImageView rejectIcon, AppCompatImageView closeIcon, AppCompatTextView footerText) {
        this.fragment = fragment;
        this.titleView = titleView;
        this.messageView = messageView;
        this.state = state;
        this.container = container;
        this.acceptIcon = acceptIcon;
        this.rejectIcon = rejectIcon;
        this.closeIcon = closeIcon;
        this.footerText = footerText;
    }

    @Override
    public final void run() {
        // Arguments keep the constructor's order except that the fragment comes first. The fields
        // hold only references, so each view is seen in its state at run time, not at
        // construction.
        FAdsTCFOneTrustBannerDialogFragment.invokeWaitUntilTitleIsReady(fragment, titleView, messageView, state,
                container, acceptIcon, rejectIcon, closeIcon, footerText);
    }
}
