/*
 * Ad object that also exposes a way to interrupt it.
 */
package ads.bidmachine

abstract class InterruptibleAdObject : AdObject() {
    abstract fun interrupt()
}
