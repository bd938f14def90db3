package unnamed;

import utils.Listener;

public interface SoundPlayer extends Listener {
    /**
     * Starts playback and returns a long to the caller.
     */
    long play();
}
