/*
 * Routes consent banner actions and text lookups: applyConsentChoice copies each clicked state
 * except NONE into the notifier's shared publishEvent field, while the text getters read fields
 * from ConsentPreferenceCache and getBannerData defers to the injected parser.
 */
package app.consent

import consent.banner.OneTrustTextParser
import fads.tcf.consent.ConsentPreferenceCache
import fads.tcf.consent.OneTrustClickedState
import fads.tcf.consent.OneTrustClickedStateNotifier
import fads.tcf.consent.TextDataWithIndices

class BannerPresenter(
  private val useCase: OneTrustTextParser
) {

  // Handle different states for consent management based on user interactions
  fun applyConsentChoice(manageSettings: OneTrustClickedState) {
    // Each branch except NONE writes back exactly the state it received.
    when (manageSettings) {
      OneTrustClickedState.ACCEPT_ALL -> {
        OneTrustClickedStateNotifier.publishEvent = OneTrustClickedState.ACCEPT_ALL
      }

      OneTrustClickedState.MANAGE_SETTINGS -> {
        OneTrustClickedStateNotifier.publishEvent = OneTrustClickedState.MANAGE_SETTINGS
      }

      OneTrustClickedState.MANAGE_VENDORS -> {
        OneTrustClickedStateNotifier.publishEvent = OneTrustClickedState.MANAGE_VENDORS
      }

      OneTrustClickedState.ERROR -> {
        OneTrustClickedStateNotifier.publishEvent = OneTrustClickedState.ERROR
      }

      // Leaving publishEvent untouched keeps whatever event was last published in place.
      OneTrustClickedState.NONE -> {
        // No action for the NONE state
      }
    }
  }

  fun getHeaderText(): String {
    return ConsentPreferenceCache.acceptText
  }

  fun getBodyText(): String {
    return ConsentPreferenceCache.acceptAllText
  }

  /**
   * The result is nullable, so callers must handle the parser yielding no banner data.
   */
  fun getBannerData(): TextDataWithIndices? {
    return useCase.parseBannerData()
  }

  fun getFooterText(): String {
    return ConsentPreferenceCache.policyText
  }

  fun getLinkText(): String {
    return ConsentPreferenceCache.partnerText
  }
}
