/*
 * Lifecycle callbacks for an ad object: initialization, load, show, click, close and expiry. The
 * `in` variance lets a listener for a supertype accept subtypes.
 */
package ads.bidmachine

interface AdListener2<in AdObjectType : AdObject> {
    fun onInitialized()
    fun onAdLoaded(object2: AdObjectType)
    fun onAdLoadFailed(object2: AdObjectType, error: String)
    fun onAdShown(object2: AdObjectType)
    fun onAdShowFailed(object2: AdObjectType, error: String)
    fun onAdClicked(object2: AdObjectType)
    fun onAdClosed(object2: AdObjectType)
    fun onAdExpired(object2: AdObjectType)
}
