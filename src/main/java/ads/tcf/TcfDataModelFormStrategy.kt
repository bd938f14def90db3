/*
 * Names the two form strategies; the Builder defaults to the web view form.
 */
package ads.tcf

enum class TcfDataModelFormStrategy {
    FAdsTCFDataModelWebViewForm,
    FAdsTCFDataModelNativeBannerForm
}
