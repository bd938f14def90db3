package com.garvatia.liner;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbezo.fadscontroler.EventParamsKt;
import com.lanbezo.fadscontroler.FadsProxy;

import ads.tcf.TcfConsentData;
import app.analytics.TypedValue;
import app.consent2.CmpManager;
import app.consent3.ConsentController;
import app.game2.GfxUtil;
import consent.TcfManager;

import java.util.HashMap;

/**
 * TCF consent manager.
 */
final class TcfConsentManager
{
	/**
	 * Static, so it is shared by every instance. It is set to "application_open" or "settings" and
	 * is added to analytics only when non-empty.
	 */
	@Nullable
	private static String placement = "";
	@Nullable
	private ConsentDialogWrapper tcfWrapper;
	/**
	 * Stays UNKNOWN until requestConsent picks an XCMP or Google dialog. After that, any further
	 * requests are ignored.
	 */
	@NonNull
	private TcfStatus tcfStatus = TcfStatus.UNKNOWN;
	@Nullable
	private static TcfConsentData consentInfo;
	/**
	 * Each callback runs at most once per registration, because running it clears it.
	 */
	@Nullable
	private static Runnable closingCallback;
	@Nullable
	private static Runnable resumeCallback;

	/**
	 * Get TCF consent data.
	 *
	 * @return TCF consent data
	 */
	@Nullable
	static TcfConsentData getConsentInfo()
	{
		return consentInfo;
	}

	/**
	 * Set TCF consent data.
	 *
	 * @param tcfConsent TCF consent data
	 */
	static void setConsentInfo(@Nullable TcfConsentData tcfConsent)
	{
		consentInfo = tcfConsent;
	}

	/**
	 * Store the event in analytics.
	 *
	 * @param activity the current Activity instance
	 * @param tcfConsent TcfConsentData instance
	 * @param tcfType TcfStatus type
	 * @param isXcmpConsent whether the event is also sent to Adjust
	 */
	static void recordConsentStatus(Activity activity, @NonNull TcfConsentData tcfConsent,
			TcfStatus tcfType, boolean isXcmpConsent)
	{
		// The consent data is stored before the params are built. The event always goes to
		// Firebase and goes to Adjust only for XCMP consent.
		setConsentInfo(tcfConsent);
		final HashMap<String, TypedValue> params = buildConsentParams(activity, tcfType.toString(),
				tcfConsent);

		AnalyticsTracker.trackEvent("ad_tcf_status", params,
				AnalyticsTracker.TrackTarget.FIREBASE);
		if (isXcmpConsent)
		{
			AnalyticsTracker.trackEvent("ad_tcf_status", params,
					AnalyticsTracker.TrackTarget.ADJUST);
		}

		// Run optional custom callback after the dialog is closed.
		runResumeCallback();
		runClosingCallback();
	}

	/**
	 * Set the resume callback.
	 *
	 * @param customCallback the Runnable instance
	 */
	static void setResumeCallback(@Nullable Runnable customCallback)
	{
		resumeCallback = customCallback;
	}

	/**
	 * Build analytics params for the event.
	 *
	 * @param activity the current Activity instance
	 * @param consentType           TCF dialog type
	 * @param consentInfo          TcfConsentData instance
	 */
	protected static HashMap<String, TypedValue> buildConsentParams(Activity activity, String consentType,
			@Nullable TcfConsentData consentInfo)
	{
		final HashMap<String, TypedValue> params = new HashMap<>();

		// When the consent data is null, tcf_state gets a fixed error marker, and the error and
		// user-id fields are left out.
		final String consentStatus = consentInfo != null
				? String.valueOf(consentInfo.getConsentStatus()) : "error_consent_data_null";
		params.put("tcf_state", new TypedValue(consentStatus, TypedValue.ValueType.STRING));
		// The enum name is lowercased, so TCF_XCMP becomes "tcf_xcmp".
		params.put("tcf_type", new TypedValue(consentType.toLowerCase(), TypedValue.ValueType.STRING));

		final String webViewVersion = FadsProxy.FAdsGetWebViewVersion(activity);
		params.put("webview", new TypedValue(EventParamsKt.truncateParam(webViewVersion),
				TypedValue.ValueType.STRING));

		if (!TextUtils.isEmpty(placement))
		{
			params.put("placement", new TypedValue(placement, TypedValue.ValueType.STRING));
		}

		if (consentInfo != null)
		{
			final String tcfErrorCode = consentInfo.getErrorCode();
			if (!TextUtils.isEmpty(tcfErrorCode))
			{
				params.put("tcf_error_code", new TypedValue(tcfErrorCode, TypedValue.ValueType.STRING));
			}

			final String tcfErrorMessage = consentInfo.getErrorMessage();
			if (!TextUtils.isEmpty(tcfErrorMessage))
			{
				params.put("tcf_error_message", new TypedValue(EventParamsKt.truncateParam(tcfErrorMessage), TypedValue.ValueType.STRING));
			}

			final String tcfUserId = consentInfo.getCmpUserId();
			if (!TextUtils.isEmpty(tcfUserId))
			{
				params.put("tcf_user_id", new TypedValue(tcfUserId, TypedValue.ValueType.STRING));
			}
		}

		return params;
	}

	/**
	 * TCF dialog types.
	 */
	public enum TcfStatus
	{
		TCF_GOOGLE, TCF_ONETRUST, TCF_XCMP, UNKNOWN
	}

	/**
	 * Wrapper for TCF dialogs.
	 */
	public interface ConsentDialogWrapper
	{
		/**
		 * Open the preferences dialog.
		 *
		 * @param activity the current Activity instance
		 */
		public void openPrivacyOptions(Activity activity);

		/**
		 * Show the consent dialog.
		 *
		 * @param activity the current Activity instance
		 * @param onTCFResponseReceived optional callback when the response is received
		 */
		public void showConsentForm(Activity activity, boolean forTesting, Runnable onTCFResponseReceived);

		/**
		 * Request the consent dialog.
		 *
		 * @param activity the current Activity instance
		 * @param onTCFResponseReceived optional callback when the response is received
		 */
		public void requestConsent(Activity activity, boolean forTesting, Runnable onTCFResponseReceived);
	}

	/**
	 * Run the optional closing callback.
	 */
	static void runClosingCallback()
	{
		// The field is cleared after run returns. A closing callback registered from inside run is
		// therefore discarded.
		if (closingCallback != null)
		{
			closingCallback.run();
			closingCallback = null;
		}
	}

	/**
	 * Set an optional callback to run after the TCF dialog was closed.
	 */
	static void setClosingCallback(@Nullable Runnable customCallback)
	{
		closingCallback = customCallback;
	}

	/**
	 * Run the optional resume callback.
	 */
	static void runResumeCallback()
	{
		if (resumeCallback != null)
		{
			resumeCallback.run();
			resumeCallback = null;
		}
	}

	/**
	 * Show the consent preferences dialog.
	 *
	 * @param activity the current Activity instance
	 */
	void showConsentSettings(Activity activity)
	{
		// Placement is updated even when there is no wrapper and no dialog opens.
		placement = "settings";

		if (tcfWrapper != null)
		{
			tcfWrapper.openPrivacyOptions(activity);
		}
		else
		{
			GfxUtil.logMessage("showConsentPreferences is null.");
		}
	}

	// Requesting consent ==========================================================================

	/**
	 * Request the TCF dialog to gather user decision.
	 *
	 * @param activity the current Activity instance
	 * @param onTCFResponseReceived a Runnable instance to run after the dialog is closed.
	 */
	void requestConsent(Activity activity, @Nullable Runnable onTCFResponseReceived)
	{
		// Ensure the TCF dialog is requested no more than once.
		if (tcfStatus == TcfStatus.UNKNOWN)
		{
			// Desktop mode is passed to the wrapper as its testing flag.
			final boolean testMode = GameContext.desktopMode;
			placement = "application_open";
			if(CmpManager.isXcmpTcfDialogEnabled())
			{
				tcfStatus = TcfStatus.TCF_XCMP;
				tcfWrapper = new TcfConsentHandler2();
				tcfWrapper.requestConsent(activity, testMode, onTCFResponseReceived);
			}
			else if(CmpManager.isFAdsTcfDialogEnabled())
			{
				tcfStatus = TcfStatus.TCF_GOOGLE;
				tcfWrapper = new TcfConsentHandler();
				tcfWrapper.requestConsent(activity, testMode, onTCFResponseReceived);
			}
			else
			{
				// With neither dialog enabled, tcfStatus stays UNKNOWN, so a later call can still
				// choose a dialog. The callback runs immediately here rather than after a dialog
				// closes.
				if (CmpManager.isCleanFAdsTcfDialogState())
				{
					TcfManager.loadConsentForm(activity);
				}
				if(CmpManager.isCleanFAdsXcmpTcfDialogState())
				{
					ConsentController.showConsentForm(activity);
				}
				if (onTCFResponseReceived != null)
				{
					GfxUtil.logMessage("requestTCFDialog, onTCFResponseReceived.");
					onTCFResponseReceived.run();
				}
			}
		}
		else
		{
			GfxUtil.logMessage("requestTCFDialog has already been invoked.");
		}
	}

	/**
	 * Needs requestConsent to have created a wrapper first. When the game instance is null or no
	 * wrapper exists, the call only logs, and pendingCallback never runs.
	 */
	void tryShowConsentDialog(Activity activity, @Nullable final GameContext gameInstance, Runnable
			pendingCallback)
	{
		if(gameInstance == null)
		{
			GfxUtil.logMessage("tryToShowTCFDialog: game is null");
			return;
		}
		if(tcfWrapper != null)
		{
			tcfWrapper.showConsentForm(activity, GameContext.desktopMode, pendingCallback);
		}
		else
		{
			GfxUtil.logMessage("tryToShowTCFDialog error, tcfWrapper is null.");
		}
	}
}
