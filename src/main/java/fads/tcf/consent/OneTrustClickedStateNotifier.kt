package fads.tcf.consent

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.Delegates

/**
 * Passes each value assigned to publishEvent to every registered ClickedStateListener, on the
 * thread that makes the assignment. addListener skips a listener that is already in the list.
 */
object OneTrustClickedStateNotifier {
    private val listeners = CopyOnWriteArrayList<ClickedStateListener>()

    // Every assignment is forwarded to all registered listeners.
    var publishEvent: OneTrustClickedState by Delegates.observable(OneTrustClickedState.NONE) { _, _, newValue ->
        synchronized(listeners) {
            // Listeners run in registration order while the list's lock is held.
            // Delegates.observable fires on every assignment, even when the value is unchanged.
            for (listener in listeners) {
                listener.onClickedStateChanged(newValue)
            }
        }
    }

    @Synchronized
    fun addListener(listener: ClickedStateListener) {
        // The check and the add both run under the object's monitor, so concurrent registrations
        // of equal listeners add only one of them.
        if (!listeners.contains(listener)) {
                listeners.add(listener)
        }
    }
}
