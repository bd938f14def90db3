/*
 * Decides which ad network SDKs to start and hands them to the adapters configuration manager.
 * Network names from line items are mapped through BaseFadsNetworksConfigParser to adapter
 * configuration class names. These names go into a set, and each name's server line item
 * parameters go into a map, and both are passed to initSDK. The config-driven path gathers names
 * from the settings' initializeSDKs list and from every bidding line item of the banner,
 * interstitial and rewarded models. It only proceeds while at least one gathered name has not yet
 * been invoked for init.
 */
package com.almedex.fadskit.sdk.initialization

import android.content.Context
import com.almedex.fadskit.sdk.ads.BaseFadsNetworksConfigParser
import com.almedex.fadskit.sdk.baseadapters.FadsAdapterConfigSdkInitializationListener
import com.almedex.fadskit.sdk.baseadapters.FadsAdapterConfiguration
import com.almedex.fadskit.sdk.baseadapters.FadsAdaptersConfigurationManager
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.system.ObjectActivity
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.RewardedModel
import java.util.Collections

class FadsInitializationSDKUseCase(
    private val adaptersManager: FadsAdaptersConfigurationManager,
    internal val taskExecutor: TaskExecutor
) : IFadsInitializationSDKUseCase {

    /**
     * Builds a new single-entry map, e.g. key "A" with {p=1} gives {A={p=1}}, which is the shape
     * initSDK expects for one network.
     */
    @Synchronized
    private fun createNetworkMediationConfigurations(
        key: String, value: Map<String, String>
    ): HashMap<String, Map<String, String>> {
        val networkMediationConfigurations: HashMap<String, Map<String, String>> = HashMap()
        networkMediationConfigurations[key] = value
        return networkMediationConfigurations
    }

    /**
     * The activity is null when either the wrapper or its wrapped activity is null; the name is
     * passed on unchanged.
     */
    @Synchronized
    override fun getBidTokenFromAdapter(context: ObjectActivity?, name: String) =
        adaptersManager.refreshToken(context?.activity, name)

    /**
     * Starts the network of a single line item. Nothing happens, and no listener is called, when
     * the wrapped activity is null or the network has no known adapter configuration. A null line
     * item looks up the empty network name and, if that resolves, uses empty parameters. Unlike
     * the config path, this does not check whether the adapter was already invoked.
     */
    @Synchronized
    override fun initializeSDKbyNetworksType(
        activity: ObjectActivity,
        modelLineItem: LineItemNetworksModel?,
        adapterConfigSdkInitializationListener: FadsAdapterConfigSdkInitializationListener,
        networkFinishedListener: FadsOnNetworkInitializationFinishedListener
    ) {
        activity.activity?.let { acty ->
            BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(modelLineItem?.network
                    ?: "")
                ?.let { adapterClazz ->
                    initSDK(
                        acty,
                        taskExecutor,
                        setOf(adapterClazz.adapterConfigurationName),
                        createNetworkMediationConfigurations(
                            adapterClazz.adapterConfigurationName,
                            modelLineItem?.readServerLineItemParams() ?: emptyMap()
                        ),
                        adapterConfigSdkInitializationListener,
                        networkFinishedListener
                    )
                }
        }
    }

    @Synchronized
    override fun initializeSDKsByNetworkTypeFromConfig(
        context: Context,
        fadsSettings: FadsSettings?,
        bannerModel: BannerModel?,
        interstitialModel: InterstitialModel?,
        rewardedModel: RewardedModel?,
        listenerAdapterConfig: FadsAdapterConfigSdkInitializationListener,
        networkFinishedListener: FadsOnNetworkInitializationFinishedListener
    ) {
        LogManager.log(LogMessages.INITIALIZED_SDK_FROM_CONFIG.text)
        // With null settings the call only logs, and no listener is notified.
        fadsSettings?.let { settings ->
            val namesOfSdksSafeSet: MutableSet<String> =
                Collections.synchronizedSet(HashSet<String>())
            // Both collections are synchronized because in the bidding-only branch they may be
            // filled on a background thread, outside this method's lock.
            val networksMediationConfigsSafeList: MutableMap<String, Map<String, String>> =
                Collections.synchronizedMap(HashMap<String, Map<String, String>>())

            // An empty initializeSDKs list means only bidding line items are collected, and that
            // work runs through taskExecutor.runOnBackgroundThread.
            if (settings.initializeSDKs.isEmpty()) {
                // Bidding SDKs only
                taskExecutor.runOnBackgroundThread {
                    setUpSDKThatSupportBidding(
                        bannerModel,
                        interstitialModel,
                        rewardedModel,
                        namesOfSdksSafeSet,
                        networksMediationConfigsSafeList
                    ) {
                        // When no bidding network is found, the listeners get an empty result map,
                        // and the base FadsAdapterConfiguration class with the empty-configuration
                        // message, so callers still receive a finish signal.
                        if (namesOfSdksSafeSet.isEmpty()) {
                            listenerAdapterConfig.onInitializationFinished(mutableMapOf())
                            networkFinishedListener.onNetworkInitializationFinished(
                                FadsAdapterConfiguration::class.java,
                                LogMessages.EMPTY_CONFIGURATION.text
                            )
                        } else {
                            // The not-yet-invoked names only gate the call: {A, B} with A already
                            // invoked yields {B}, which is non-empty, so initSDK still gets the
                            // whole set {A, B}. If all were invoked, nothing is called.
                            val notInitializedSDK = getNotInitializedSDK(namesOfSdksSafeSet)
                            if (notInitializedSDK.isEmpty()) return@setUpSDKThatSupportBidding
                            initSDK(
                                context,
                                taskExecutor,
                                namesOfSdksSafeSet,
                                networksMediationConfigsSafeList,
                                listenerAdapterConfig,
                                networkFinishedListener
                            )
                        }
                    }
                }
            } else {
                // standard logic
                settings.initializeSDKs.forEach { sdks ->
                    BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(sdks.lineItemNetworksModel.network)
                        ?.let { adapterClazz ->
                            namesOfSdksSafeSet.add(adapterClazz.adapterConfigurationName)
                            // The set removes duplicate names, while a later item with the same
                            // adapter configuration replaces the earlier parameters in the map.
                            networksMediationConfigsSafeList[adapterClazz.adapterConfigurationName] =
                                sdks.lineItemNetworksModel.readServerLineItemParams()
                        }
                }

                // Bidding items are collected after the initializeSDKs entries, on the calling
                // thread, so their parameters overwrite those stored under the same adapter name.
                setUpSDKThatSupportBidding(
                    bannerModel,
                    interstitialModel,
                    rewardedModel,
                    namesOfSdksSafeSet,
                    networksMediationConfigsSafeList
                ) {
                    // Unlike the bidding-only branch, an empty collected set ends silently here:
                    // getNotInitializedSDK returns an empty set, and no listener is called.
                    val notInitializedSDK = getNotInitializedSDK(namesOfSdksSafeSet)
                    if (notInitializedSDK.isEmpty()) return@setUpSDKThatSupportBidding
                    initSDK(
                        context,
                        taskExecutor,
                        namesOfSdksSafeSet,
                        networksMediationConfigsSafeList,
                        listenerAdapterConfig,
                        networkFinishedListener
                    )
                }
            }
        }
    }

    /**
     * Adds the adapter configuration name and server parameters of every line item with useBidding
     * set, across all three models, to the shared collections, then runs callback on the same
     * thread. Null models, null line item lists and networks the parser cannot map are skipped.
     */
    private fun setUpSDKThatSupportBidding(
        bannerModel: BannerModel?,
        interstitialModel: InterstitialModel?,
        rewardedModel: RewardedModel?,
        namesOfSdksSafeSet: MutableSet<String>,
        networksMediationConfigsSafeList: MutableMap<String, Map<String, String>>,
        callback: () -> Unit
    ) {
        bannerModel?.networkModelLineItems?.iterator()?.forEach { adapter ->
            if (adapter.useBidding.get()) {
                BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(adapter.network)
                    ?.let { adapterClazz ->
                        namesOfSdksSafeSet.add(adapterClazz.adapterConfigurationName)
                        networksMediationConfigsSafeList[adapterClazz.adapterConfigurationName] =
                            adapter.readServerLineItemParams()
                    }
            }
        }

        // On a repeated adapter name, an interstitial item's parameters replace those taken from a
        // banner item.
        interstitialModel?.networkModelLineItems?.iterator()?.forEach { adapter ->
            if (adapter.useBidding.get()) {
                BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(adapter.network)
                    ?.let { adapterClazz ->
                        namesOfSdksSafeSet.add(adapterClazz.adapterConfigurationName)
                        networksMediationConfigsSafeList[adapterClazz.adapterConfigurationName] =
                            adapter.readServerLineItemParams()
                    }
            }
        }

        // Rewarded items are walked last, so their parameters win over banner and interstitial
        // ones for the same name.
        rewardedModel?.networkModelLineItems?.iterator()?.forEach { adapter ->
            if (adapter.useBidding.get()) {
                BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(adapter.network)
                    ?.let { adapterClazz ->
                        namesOfSdksSafeSet.add(adapterClazz.adapterConfigurationName)
                        networksMediationConfigsSafeList[adapterClazz.adapterConfigurationName] =
                            adapter.readServerLineItemParams()
                    }
            }
        }
        // Invoked only after all three models are walked, so the callback sees the complete
        // collections.
        callback.invoke()
    }

    /**
     * True when the settings or their initializeSDKs list is null, as well as when the list is
     * empty.
     */
    override fun isInitializeSDKsEmpty(fadsSettings: FadsSettings?) =
        fadsSettings?.initializeSDKs?.let { sdks ->
            sdks.isEmpty()
        } ?: true

    /**
     * Returns the subset of the given names for which the manager reports no init call yet; an
     * empty input gives an empty set.
     */
    internal fun getNotInitializedSDK(adapterConfigurationClasses: Set<String>): Set<String> {
        val notInitializedSDKSet: MutableSet<String> = mutableSetOf()
        adapterConfigurationClasses.forEach { className ->
            if (!isAdapterWasInvokedForInit(className)) {
                notInitializedSDKSet.add(className)
            }
        }
        return notInitializedSDKSet
    }

    @Synchronized
    override fun isAdapterWasInvokedForInit(key: String) =
        adaptersManager.isAdapterCalledForInit(key)

    /**
     * Hands the names to adaptersConfigurationNameSDK first, then starts initialization with the
     * same names, the per-name parameter map and both listeners. The taskExecutor parameter, not
     * the field, is forwarded.
     */
    internal fun initSDK(
        context: Context,
        taskExecutor: TaskExecutor,
        namesOfSdks: Set<String>,
        networkMediationConfigurations: Map<String, Map<String, String>>,
        listenerAdapterConfig: FadsAdapterConfigSdkInitializationListener,
        networkFinishedListener: FadsOnNetworkInitializationFinishedListener
    ) {
        adaptersManager.adaptersConfigurationNameSDK(namesOfSdks)
        adaptersManager.initialize(
            context,
            taskExecutor,
            namesOfSdks,
            networkMediationConfigurations,
            listenerAdapterConfig,
            networkFinishedListener
        )
    }
}
