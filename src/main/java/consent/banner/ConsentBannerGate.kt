/*
 * Picks one of three banner state codes from the OneTrust SDK, a cached preference flag and the
 * context's TC string. resolveBannerState takes the first condition that holds.
 */
package consent.banner

import android.content.Context
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import tcf.TcfStatusUtils.Companion.hasTCString
import tcf.TcfStatusUtils.Companion.readPurposeConsentStatus
import fads.tcf.consent.ConsentPreferenceCache

/**
 * Computes the visibility state of the consent banner UI.
 */
internal class ConsentBannerGate {

    companion object {
        const val HIDDEN = 0
        const val VISIBLE_PROMPT = 1
        const val VISIBLE_ACCEPT_ALL = 2

        private const val FOLLOW_GDPR_APPLIEST_CONFIG_NEGATIVE = false
    }

    internal fun resolveBannerState(
        context: Context?,
        sdk: OTPublishersHeadlessSDK?,
    ): Int {
        // Without an SDK the banner stays hidden.
        val oneTrustSdk = sdk ?: return HIDDEN
        return when {
            oneTrustSdk.shouldShowBanner() -> VISIBLE_ACCEPT_ALL
            !isBannerHidden(oneTrustSdk) -> HIDDEN
            // A prompt is chosen only when the cached flag equals false and the context has no TC
            // string. Otherwise readPurposeConsentStatus supplies the code, or HIDDEN for a null
            // context.
            isPromptNeeded(context) -> VISIBLE_PROMPT
            else -> context?.let { it.readPurposeConsentStatus() } ?: HIDDEN
        }
    }

    private fun isBannerHidden(sdk: OTPublishersHeadlessSDK): Boolean = !sdk.shouldShowBanner()
    private fun isPromptNeeded(context: Context?): Boolean = isConsentUnset() && !context.hasTCString()
    private fun isConsentUnset(): Boolean = ConsentPreferenceCache.flag == FOLLOW_GDPR_APPLIEST_CONFIG_NEGATIVE
}
