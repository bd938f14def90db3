/*
 * Click outcomes a listener can receive. NONE is the notifier's starting value.
 */
package fads.tcf.consent

enum class OneTrustClickedState {
    ACCEPT_ALL,
    MANAGE_SETTINGS,
    MANAGE_VENDORS,
    NONE,
    ERROR
}
