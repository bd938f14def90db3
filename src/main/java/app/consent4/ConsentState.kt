/*
 * Exposes two read-only consent flags: whether consent is granted and whether it is restricted.
 */
package app.consent4

interface ConsentState {
    val isGranted: Boolean
    val isRestricted: Boolean
}
