/*
 * Shared plumbing for adapters that load an ad and hand it to a Google mediation load callback. A
 * subclass passes its loaded ad and auction result to startAuction, and the handler then calls
 * back into onAdLoaded on success or onAdLoadFailed on error. A load failure or a dismissal is
 * reported through the helper and then calls the subclass's loadAd again, while a show failure is
 * only reported.
 */
package app.nativead.mediation

import solmevel.AuctionResultHandler
import banner.BidMachineHelper
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import kotlin.jvm.functions.Function1
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

/**
 * Base for BidMachine mediation adapters: reports load, auction and show results to the load callback.
 */
abstract class BaseMediationAdapter<T : Any>(
    tag: String,
    adLoadCallback: MediationAdLoadCallback<T, MediationAdCallback>,
    auctionResultHandler: AuctionResultHandler<Any, T>,
) {
    protected val tag: String
    private val loadCallback: MediationAdLoadCallback<T, MediationAdCallback>
    private val auctionHandler: AuctionResultHandler<Any, T>
    /**
     * Null until onAdLoaded stores the callback returned by onSuccess.
     */
    protected var adCallback: MediationAdCallback? = null
    private val bidMachineHelper: BidMachineHelper = BidMachineHelper(tag)

    init {
        this.tag = tag
        this.loadCallback = adLoadCallback
        this.auctionHandler = auctionResultHandler
    }

    protected fun onAdLoaded(mediationAd: T) {
        adCallback = loadCallback.onSuccess(mediationAd)
    }

    protected fun startAuction(
        mediationAd: Any,
        auctionResult: AuctionResult?,
    ) {
        auctionHandler.handle(
            mediationAd,
            auctionResult,
            Function1 { ad -> onAdLoaded(ad) },
            { error -> onAdLoadFailed(error) },
        )
    }

    protected fun onAdLoadFailed(bmError: BMError) {
        bidMachineHelper.notifyLoadFailed(bmError, loadCallback)
        // Runs after the failure is reported, so each failed load starts a fresh loadAd.
        loadAd()
    }

    protected fun onAdShowFailed(
        bmError: BMError,
        block: Function1<MediationAdCallback?, Unit>? = null,
    ) {
        bidMachineHelper.notifyShowFailed(bmError, block)
    }

    abstract fun loadAd()

    protected fun onAdDismissed() {
        bidMachineHelper.notifyDismissed(loadCallback)
        loadAd()
    }

}
