package unnamed;

import utils.Listener;

public interface PlayerListener extends Listener {

    /**
     * Receives the listener the event concerns.
     */
    public static interface Callback {
        void onEvent(PlayerListener listener);
    }
}
