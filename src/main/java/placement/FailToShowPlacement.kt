package placement

/**
 * How long to wait before a failed show of an ad may be retried at a placement.
 */
data class FailToShowPlacement(val placement: String, val delayMs: Long)
