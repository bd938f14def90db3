/*
 * The model's key seeds the AppHarbr builder, and debug mode and normal mode take separate
 * branches. Normal mode copies a setting only when it is set: a positive limit, a true mute flag
 * or a non-empty list. Any exception or listed linkage error is logged, and the builder is then
 * built with whatever it already holds.
 */
package ads.core

import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.AHSdkDebug
import com.appharbr.sdk.engine.AdSdk
import com.lanbezo.applovinmax.trySafely
import solmevel.SolmevelDataModel
import logging.AppLogger

/**
 * Turns SolmevelDataModel settings into the AppHarbr SDK configuration.
 */
internal class ConfigMapper {

    fun buildConfiguration(adsParams: SolmevelDataModel): AHSdkConfiguration {
        val builder = AHSdkConfiguration.Builder(adsParams.key)
        var connector: AHSdkConfiguration? = null

        try {
            // In debug mode only the debug config with the block-all flag is applied; networks,
            // time limits, mute and creative ids are ignored.
            if (adsParams.isDebugMode) {
                builder.withDebugConfig(AHSdkDebug(true)
                    .withBlockAll(adsParams.isBlockAll))
            } else {
                applyNetworksOnMainThread(builder, adsParams)

                // A limit of zero or less leaves the builder without an interstitial time limit,
                // while a limit of 5 is passed on as 5L.
                if (adsParams.interstitialTimeLimit > 0) {
                    builder.withInterstitialAdTimeLimit(adsParams.interstitialTimeLimit.toLong())
                }

                if (adsParams.rewardedTimeLimit > 0) {
                    builder.withRewardAdTimeLimit(adsParams.rewardedTimeLimit.toLong())
                }

                if (adsParams.mute) {
                    builder.withMuteAd(true)
                }

                if (adsParams.creativeIds.isNotEmpty()) {
                    builder.withIgnoreHouseCampaignCreativeIds(adsParams.creativeIds)
                }
            }
            connector = builder.build()
        } catch (e: Exception) {
            AppLogger.log("trySafetyOrReturnNull error: %s ", e.localizedMessage)
        } catch (e: NoSuchMethodError) {
            AppLogger.log("trySafetyOrReturnNull error: %s ", e.localizedMessage)
        } catch (e: NoSuchFieldError) {
            AppLogger.log("trySafetyOrReturnNull error: %s ", e.localizedMessage)
        } catch (e: NoClassDefFoundError) {
            AppLogger.log("trySafetyOrReturnNull error: %s ", e.localizedMessage)
        } catch (e: AssertionError) {
            AppLogger.log("trySafetyOrReturnNull error: %s", e.localizedMessage)
        }

        if (connector == null) {
            // Reached only when the try failed before build returned; this second build sits
            // outside the try, so an error here goes to the caller.
            connector = builder.build()
        }

        return connector
    }

    private fun applyNetworksOnMainThread(configBuilder: AHSdkConfiguration.Builder, adsParams: SolmevelDataModel) {
        trySafely {
            if (adsParams.blockByNetwork.isNotEmpty()) {
                // Names are converted in order by AdSdk.valueFrom, so a list of two names gives a
                // two-element array spread into withTargetedNetworks; an empty list sets no
                // targeted networks.
                val adSdks = Array(adsParams.blockByNetwork.size) { AdSdk.valueFrom(adsParams.blockByNetwork[it]) }
                configBuilder.withTargetedNetworks(*adSdks)
            }
        }
    }
}
