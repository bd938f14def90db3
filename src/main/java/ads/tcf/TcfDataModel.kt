/*
 * Gathers the settings for a consent form into one read-only value, filled in step by step through
 * the nested Builder. The Builder starts every field at a default. Its setters change a few of
 * those fields and return the same Builder, so calls can be chained. build() then copies the
 * current values into a new TcfDataModel, and setter calls made afterwards do not alter models
 * that were already built.
 */
package ads.tcf

import android.app.Activity

/**
 * The SDK id and the form strategy are private, so code outside the class cannot read them as
 * properties.
 */
data class TcfDataModel(val activity: Activity?,
                   val isTestModeEnabled: Boolean,
                   val oneTrustCdnLocation: String,
                   val oneTrustDomain: String,
                   val oneTrustLanguage: String,
                   val oneTrustCountryCode: String,
                   val oneTrustRegionCode: String,
                   private val oneTrustSDKId: String,
                   private val oneTrustFAdsTCFDataModelFormStrategy: TcfDataModelFormStrategy,
                   val oneTrustFAdsForceEnLocale: Boolean,
                   val xCmpAbTestName: String?,
                   val xCmpAbTestGroup: String?,
                   val store: String?) {
   /**
    * As a data class, the Builder also gets equals and copy(), so copy() yields a second Builder
    * holding the same pending values.
    */
   data class Builder(
      private var activity: Activity? = null,
      private var isTestModeEnabled: Boolean = false,
      private var oneTrustCdnLocation: String = "",
      private var oneTrustDomain: String = "",
      private var oneTrustLanguage: String = "",
      private var oneTrustCountryCode: String = "",
      private var oneTrustRegionCode: String = "",
      private var oneTrustSDKId: String = "",
      private var oneTrustFAdsTCFDataModelFormStrategy: TcfDataModelFormStrategy = TcfDataModelFormStrategy.FAdsTCFDataModelWebViewForm,
      private var oneTrustFAdsForceEnLocale: Boolean = false,
      private var xCmpAbTestName: String? = null,
      private var xCmpAbTestGroup: String? = null,
      private var store: String? = null
   ) {
      fun setXCmpAbTestName(xCmpAbTestName: String?) = apply { this.xCmpAbTestName = xCmpAbTestName }
      /**
       * The parameter is non-null, but the field starts as null, so a model built without calling
       * this has a null activity.
       */
      fun setActivity(activity: Activity) = apply { this.activity = activity }
      fun setTestModeEnabled(testModeEnabled: Boolean) = apply { isTestModeEnabled = testModeEnabled }
      /**
       * Fields go to the constructor in declaration order. Only activity, test mode, store and the
       * two A/B values have setters, so the OneTrust strings stay empty, oneTrustFAdsForceEnLocale
       * stays false and the strategy stays the web view form. For example,
       * Builder().setStore("x").build() has oneTrustDomain == "".
       */
      fun build() = TcfDataModel(
         activity,
         isTestModeEnabled,
         oneTrustCdnLocation,
         oneTrustDomain,
         oneTrustLanguage,
         oneTrustCountryCode,
         oneTrustRegionCode,
         oneTrustSDKId,
         oneTrustFAdsTCFDataModelFormStrategy,
         oneTrustFAdsForceEnLocale,
         xCmpAbTestName,
         xCmpAbTestGroup,
         store)

      /**
       * Accepts null, which clears a store set earlier.
       */
      fun setStore(store: String?) = apply { this.store = store }

      fun setXCmpAbTestGroup(xCmpAbTestGroup: String?) = apply { this.xCmpAbTestGroup = xCmpAbTestGroup }

       /**
        * Prints the activity through its own toString, whereas the model's toString prints only
        * its class name.
        */
       override fun toString(): String {
           return "Builder(activity=$activity, isTestModeEnabled=$isTestModeEnabled, oneTrustCdnLocation=$oneTrustCdnLocation, oneTrustDomain=$oneTrustDomain, oneTrustLanguage=$oneTrustLanguage, oneTrustCountryCode=$oneTrustCountryCode, oneTrustRegionCode=$oneTrustRegionCode, oneTrustSDKId=$oneTrustSDKId, oneTrustFAdsTCFDataModelFormStrategy=$oneTrustFAdsTCFDataModelFormStrategy, oneTrustFAdsForceEnLocale=$oneTrustFAdsForceEnLocale, xCmpAbTestName=$xCmpAbTestName, xCmpAbTestGroup=$xCmpAbTestGroup, store=$store)"
       }
   }

   /**
    * The activity appears as its canonical class name, and the safe calls print null when the
    * activity is absent.
    */
   override fun toString(): String {
      val msg = StringBuffer()
      msg.append("FAdsTCFDataModel(activity=${activity?.javaClass?.canonicalName}, ")
         .append("isTestModeEnabled=$isTestModeEnabled,")
         .append(" oneTrustCdnLocation=$oneTrustCdnLocation, ")
         .append(" oneTrustCountryCode=$oneTrustCountryCode, ")
         .append(" oneTrustRegionCode=$oneTrustRegionCode, ")
         .append(" oneTrustCdnLocation=$oneTrustSDKId, ")
         .append(" oneTrustCdnLocation=$oneTrustFAdsTCFDataModelFormStrategy, ")
         .append(" oneTrustFAdsForceEnLocale=$oneTrustFAdsForceEnLocale, ")
         .append(" oneTrustFAdsForceEnLocale=$oneTrustFAdsForceEnLocale, ")
         .append("oneTrustDomain=$oneTrustDomain, oneTrustLanguage=$oneTrustLanguage,")
         .append("xCmpAbTestName=$xCmpAbTestName, xCmpAbTestGroup=$xCmpAbTestGroup,")
         .append("store=$store)")
      return msg.toString()
   }
}
