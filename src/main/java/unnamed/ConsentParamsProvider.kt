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
     * The Activity is kept only as a Context for the app name and version lookups.
     */
    private val context: Context = context

    override fun invoke(): StateRequest {
        // A new request is built on each call, so it reflects the keys and A/B info stored at that
        // moment.
        return StateRequest(
            language = AppInfoUtils.getLanguageCode(),
            consentState = ConsentStateObject(
                name = keyStorageRepository.keyName,
                value = keyStorageRepository.keyValue,
                hash = keyStorageRepository.keyHash,
            ).normalizeOrNull(),
            platformInfo = PlatformInfo(),
            sdkVersion = SdkVersion(
                sdkAndroidVersion = AppInfoUtils.getSdkVersion(),
                phoneModel = Build.MODEL,
            ),
            appInfo = AppVersionInfo(
                appName = AppInfoUtils.getAppName(context),
                appVersion = AppInfoUtils.getVersionName(context),
            ),
            abTestInfo = stateLocalRepository.abTestInfo?.let {
                // A/B data is sent only when some is stored; otherwise the field is null.
                AbTestObject(
                    name = it.name,
                    group = it.group,
                )
            },
        )
    }
}
