/*
 * Mutable holder of a media player's playback flags and its position, with plain getters and
 * setters and no checks or synchronization. Callers must keep the flags consistent with one
 * another themselves.
 */
package ad.core;

public class PlaybackState {
    private boolean paused = false;
    /**
     * -1 until a position is set. There is no range check, so any int is stored as given.
     */
    private int position = -1;
    private boolean started = false;
    private boolean buffering = false;
    private boolean completed = false;
    /**
     * Boxed so it can be null, a third state meaning it has never been set; a caller that unboxes
     * getPending without a null check will throw.
     */
    private Boolean pending;
    private boolean muted = false;
    private boolean fullscreen = false;
    private boolean looping = false;
    private boolean stopped = false;
    private boolean clicked = false;

    public boolean isPaused() {
        return paused;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Clears only paused and stopped. Started, completed, buffering, position, pending and the
     * other flags keep their values, so a full reset also needs the setters.
     */
    public void reset() {
        paused = false;
        stopped = false;
    }

    public Boolean getPending() {
        return pending;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public int getPosition() {
        return position;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
