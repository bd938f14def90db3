package routing;

/**
 * What the win screen does after a level: None goes straight to the next level, Screen goes
 * through ScreenRouter first.
 */
public enum ScreenResult {
    None,
    Screen
}
