/*
 * Starts the AdColony SDK from the "adcolony" entry of a settings map, and passes MoPub's GDPR
 * state to AdColony through its app options. initialize needs an app id and a zone id list, read
 * through getAdColonyParameter, and skips configuration when either is missing. updateGDPR does
 * not depend on initialize and works on whatever options AdColony currently holds. Both methods
 * catch NoClassDefFoundError as well as other exceptions and only log them, so an app built
 * without the AdColony library keeps running.
 */
package com.almedex.fads;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Used for initializing AdColony network. Sets GDPR data.
 */
final class AdColonyNetwork {

  protected AdColonyNetwork() {
    // empty
  }

  /**
   * Returns zone's ids
   */
  private static String getAdColonyParameter(Map<String, String> adcolony) {
    // Returns null when the map is null or "allZoneIds" is missing or empty, so initialize then
    // leaves allZoneIds null and skips configure.
    if (adcolony != null
            && adcolony.containsKey("allZoneIds")
            && !TextUtils.isEmpty(adcolony.get("allZoneIds"))) {
      return adcolony.get("allZoneIds");
    }
    return null;
  }

  /**
   * Inits AdColony SDK. There must be appID and ZoneID. Otherwise - there will be no initialization
   */
  public static void initialize(Activity activity, HashMap<String, Map<String, String>> networkSettings) {
    try {
      Map<String, String> adColony = networkSettings.get("adcolony");
      if (adColony != null) {
        String appId = null;
        if (adColony.containsKey("appId")) {
          appId = adColony.get("appId");
        }
        String[] allZoneIds = null;
        if (adColony.containsKey("allZoneIds")) {
          // The stored value is converted by FAdsUtils.jsonArrayToStringArray into the zone id
          // array that is handed to AdColony.configure.
          allZoneIds = FAdsUtils.jsonArrayToStringArray(getAdColonyParameter(adColony));
        }
        if (!TextUtils.isEmpty(appId) && allZoneIds != null) {
          FAdsUtils.writeLogs("PRE_INIT_SDK: AdColony initializeNetwork ");
          AdColony.configure(activity, appId, allZoneIds);
        }
      }
    } catch (NoClassDefFoundError e) {
      FAdsUtils.writeLogs("PRE_INIT_SDK: AdColony initializeNetwork NoClassDefFoundError error " + e.getLocalizedMessage());
    } catch (Exception e) {
      FAdsUtils.writeLogs("PRE_INIT_SDK: AdColony initializeNetwork error " + e.getLocalizedMessage());
    }
  }

  /**
   * Updates GDPR data
   */
  public static void updateGDPR(PersonalInfoManager personalInfoManager) {
    try {
      if (personalInfoManager != null) {
        // Compared against Boolean.TRUE, so a null (unknown) answer is treated like false and the
        // options are left unchanged.
        if (personalInfoManager.gdprApplies() == Boolean.TRUE) {
          AdColonyAppOptions adColonyAppOptions = AdColony.getAppOptions();
          adColonyAppOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true);
          if (personalInfoManager.shouldAllowLegitimateInterest()) {
            // Under legitimate interest, only an explicit refusal or DNT yields consent "0"; any
            // other status, including unknown, yields "1".
            if (personalInfoManager.getPersonalInfoConsentStatus() == ConsentStatus.EXPLICIT_NO ||
                    personalInfoManager.getPersonalInfoConsentStatus() == ConsentStatus.DNT) {
              adColonyAppOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "0");
            } else {
              adColonyAppOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1");
            }
          } else {
            if (personalInfoManager.canCollectPersonalInformation()) {
              adColonyAppOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1");
            } else {
              adColonyAppOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "0");
            }
          }
          // The options are changed on the object returned by getAppOptions and take effect only
          // once they are written back here.
          AdColony.setAppOptions(adColonyAppOptions);
        }
      }
    } catch (NoClassDefFoundError e) {
      FAdsUtils.writeLogs("AdColony NoClassDefFoundError onError: " + e.getLocalizedMessage());
    } catch (Exception e) {
      FAdsUtils.writeLogs("AdColony onError: " + e.getLocalizedMessage());
    }
  }

}
