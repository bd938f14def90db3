/*
 * Holds the dynamic delay settings built by DynamicDelaysParser, and toString prints them under
 * its own label.
 */
package app.banner

data class DynamicDelaysModel(
  val isOn: Boolean,
  val defaultTime: Double,
  val minTime: Double,
  val maxTime: Double,
  val step: Double
) {
  override fun toString(): String =
    "FAdsBannerDynamicDelaysModel(isOn=$isOn, defaultTime=$defaultTime, minTime=$minTime" +
      ", maxTime=$maxTime, step=$step)"
}
