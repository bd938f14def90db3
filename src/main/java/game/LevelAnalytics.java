/*
 * Builds event parameters for one level try and sends them through the game's event sender; start,
 * hint and finish events also go out through ConsentHttpClient. Every report reads the level and
 * the try UUID from the screen. reportLevelStarted creates a new UUID, so the other reports share
 * the id of the latest start.
 */
package game;

import com.garvatia.liner.ConsentHttpClient;
import com.garvatia.liner.GameContext;

import app.game.LevelLoader;

import java.util.HashMap;

public class LevelAnalytics {
    private final GameContext game;
    private final GameScreen screen;

    public LevelAnalytics(GameContext game, GameScreen screen) {
        this.game = game;
        this.screen = screen;
    }

    private LevelLoader getLevel() {
        return screen.getLevel();
    }

    public void reportLevelSucceeded() {
        HashMap<String, String> params = new HashMap<>();
        // level_id is one more than the level count, so a count of 0 is reported as 1; pack_id and
        // pack_fs are fixed values.
        params.put("level_id", "" + (getLevel().getLevelCount() + 1));
        params.put("pack_id", "1");
        params.put("level_fs", "" + getLevel().getCurrentLevel());
        params.put("pack_fs", "0");
        params.put("level_try_uuid", screen.getLevelTryUuid());
        game.eventSender.trackEvent("LEVEL_TRY_SUCCEED", params, false);
    }

    public void reportHintRequested() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "game");
        params.put("level_id", "" + (getLevel().getLevelCount() + 1));
        params.put("pack_id", "1");
        params.put("level_fs", "" + getLevel().getCurrentLevel());
        params.put("pack_fs", "0");
        params.put("sub_action", "hint");
        params.put("level_try_uuid", screen.getLevelTryUuid());
        // The same map is passed to both tracked events and to the HTTP call.
        game.eventSender.trackEvent("TIP_REQUESTED", params, false);
        game.eventSender.trackEvent("game", params, false);
        ConsentHttpClient.sendGameEvent(null, params);
    }

    public void reportLevelFinished(long startTime, int hintsUsed) {
        HashMap<String, String> params = new HashMap<>();
        params.put("level_id", "" + (getLevel().getLevelCount() + 1));
        params.put("pack_id", "1");
        params.put("level_fs", "" + getLevel().getCurrentLevel());
        params.put("pack_fs", "0");
        // Elapsed time since startTime in whole seconds, truncated, so 95,400 ms becomes 95.
        params.put("time", "" + (System.currentTimeMillis() - startTime) / 1000L);
        params.put("action", "game");
        params.put("sub_action", "finish");
        params.put("level_try_uuid", screen.getLevelTryUuid());
        params.put("hints_used", "" + hintsUsed);
        game.eventSender.trackEvent("game", params, false);
        ConsentHttpClient.sendGameEvent(null, params);
    }

    public void reportLevelEnded() {
        HashMap<String, String> params = new HashMap<>();
        params.put("level_id", "" + (getLevel().getLevelCount() + 1));
        params.put("pack_id", "1");
        params.put("level_fs", "" + getLevel().getCurrentLevel());
        params.put("pack_fs", "0");
        params.put("level_try_uuid", screen.getLevelTryUuid());
        game.eventSender.trackEvent("LEVEL_TRY_ENDED", params, false);
    }

    public void reportLevelStarted() {
        // Has to run before the other reports of a try, because they read this id back through
        // getLevelTryUuid.
        String uuid = screen.newTryUuid();
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "game");
        params.put("level_id", "" + (getLevel().getLevelCount() + 1));
        params.put("pack_id", "1");
        params.put("level_fs", "" + getLevel().getCurrentLevel());
        params.put("pack_fs", "0");
        params.put("sub_action", "start");
        params.put("level_try_uuid", uuid);
        game.eventSender.trackEvent("LEVEL_TRY_STARTED", params, false);
        game.eventSender.trackEvent("game", params, false);
        ConsentHttpClient.sendGameEvent(null, params);
    }
}
