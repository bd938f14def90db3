/*
 * Builds a StateRequest from the language code, the stored consent keys, the SDK object, the OS
 * version and device model, the app name and version, and any stored A/B test info. Each invoke
 * reads the repositories afresh, so the latest stored values go into every request.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build

internal class ConsentParamsProvider(
    context: Activity,
    val keyStorageRepository: KeyStorageRepository,
    val stateLocalRepository: StateLocalDataSource,
) : SessionRequestSupplier {

    /**
     * Kept as a Context for the app name and version lookups below.
     */
    private val context: Context = context

    override fun invoke(): StateRequest {
        return StateRequest(
            language = AppInfoUtils.getLanguageCode(),
            consent = ConsentStateObject(
                id = keyStorageRepository.getKeyName(),
                tcString = keyStorageRepository.getKeyValue(),
                acString = keyStorageRepository.getKeyHash(),
            ).normalizeOrNull(),
            sdk = RequestSDKObject(),
            device = DeviceRequestObject(
                osVersion = AppInfoUtils.getSdkVersion(),
                model = Build.MODEL,
            ),
            application = AppVersionInfo(
                displayName = AppInfoUtils.getAppName(context),
                version = AppInfoUtils.getVersionName(context),
            ),
            abTest = stateLocalRepository.abTestInfo?.let {
                // Built only when abTestInfo is set; otherwise the request's abTest is null.
                AbTestObject(
                    name = it.name,
                    group = it.group,
                )
            },
        )
    }
}
