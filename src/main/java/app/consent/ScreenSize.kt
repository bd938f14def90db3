package app.consent

// Screen width and height in pixels
data class ScreenSize(
  val width: Int,
  val height: Int
) {
  /**
   * The label is fixed text and does not follow the class name.
   */
  override fun toString(): String =
    "FAdsTCFOneTrustScreeSize(widthPx=$width, heightPx=$height)"
}
