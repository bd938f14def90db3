/*
 * Holds three ad unit strings, each empty by default, and a retry count that defaults to 3, with
 * its own toString.
 */
package app.banner

data class BannerCascadeFloorModel(
  val adUnitHigh: String = "",
  val adUnitMedium: String = "",
  val adUnitMain: String = "",
  val countRetry: Int = 3
) {
  override fun toString(): String =
    "FAdsBannerCascadeFloorModel(adUnitHigh=$adUnitHigh, adUnitMedium=$adUnitMedium, adUnitMain=$adUnitMain" +
      ", countRetry=$countRetry)"
}
