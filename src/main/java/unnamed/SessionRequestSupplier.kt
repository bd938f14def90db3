/*
 * Callable that supplies the body for a session request.
 */
package unnamed

interface SessionRequestSupplier {
  operator fun invoke(): StateRequest
}
