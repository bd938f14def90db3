package app.bridge;

/**
 * Muting is set apart from start and stop.
 */
public interface PlaybackControl {

    void setFlag(boolean flag);

    void start();

    void stop();

    void setMuted(boolean muted);

}
