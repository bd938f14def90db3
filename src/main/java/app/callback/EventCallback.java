/*
 * Contract for a listener that is handed the previous game callback together with the event data.
 */
package app.callback;

import app.core.GameCallback;

import app.event.EventInfo;

public interface EventCallback<T> {
    void onEvent(GameCallback oldCallback, EventInfo eventData);
}
