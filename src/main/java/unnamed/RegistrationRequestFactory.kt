/*
 * Builds consent registration requests, adding the device model, SDK details and the app version
 * taken from the activity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build

class RegistrationRequestFactory(context: Activity) : ConsentRequestFactory {

  private val context: Context = context

  override fun createRequest(
      tcString: String,
      acString: String,
      abTestInfo: AbTestInfo?
  ): RegistrationConsentRequest {
    // osVersion is filled from AppInfoUtils.getSdkVersion(), and abTest stays null when no A/B
    // info is passed.
    return RegistrationConsentRequest(
        tcString,
        acString,
        RequestSDKObject(),
        DeviceRequestObject(
            AppInfoUtils.getSdkVersion(),
            Build.MODEL
        ),
        RegistrationConsentApplicationObject(
            AppInfoUtils.getVersionName(context)
        ),
        abTestInfo?.let { AbTestObject(it.name, it.group) })
  }
}
