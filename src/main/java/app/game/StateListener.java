/*
 * Callbacks for resets, branch changes and moves among four game states.
 */
package app.game;

public interface StateListener {
    void onReset();
    void onBranchChanged(Branch branch);
    void onStateChanged(GameState state);
    enum GameState { IDLE, WIN, READY_FOR_END, SHOW_ERROR}
}
