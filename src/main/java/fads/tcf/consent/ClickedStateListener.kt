/*
 * Callback interface that receives each OneTrustClickedState published by
 * OneTrustClickedStateNotifier.
 */
package fads.tcf.consent

interface ClickedStateListener {
    fun onClickedStateChanged(newState: OneTrustClickedState)
}
