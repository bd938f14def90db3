/*
 * Hooks for timing an event: start, touch, resume and stop.
 */
package ads.reporting

interface TimeTracker {

    fun stop()

    fun recordTouch(x: Float, y: Float)

    fun resume()

    fun start(event: String, params: Map<String, String>)
}
