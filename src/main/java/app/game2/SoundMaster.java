/*
 * Loads and plays a fixed set of seven sound effects through the game's AssetManager. preloadAll
 * queues each path for loading. loadAll then copies the loaded Sound objects into a singleton's
 * array in path order. playAt plays one by index when sound is enabled in Prefs. It ignores bad
 * indexes silently and reports a slot left empty.
 */
package app.game2;

import app.bridge.ActionHandler;
import com.garvatia.liner.GameContext;
import com.badlogic.gdx.audio.Sound;

public class SoundMaster {
    private static String[] soundPaths = new String[] {
        "snd/move.mp3",
        "snd/level_end.mp3",
        "snd/win.mp3",
        "snd/daily.mp3",
        "snd/hint.mp3",
        "snd/undo.mp3",
        "snd/unlock.mp3"
    };

    /**
     * Each constant is an index into soundPaths and the sounds array, so each value must equal its
     * path's position.
     */
    public static int MOVE = 0;
    public static int LEVEL_END = 1;
    public static int WIN = 2;
    public static int DAILY = 3;
    public static int HINT = 4;
    public static int UNDO = 5;
    public static int UNLOCK = 6;

    private static SoundMaster instance;
    private Sound[] sounds;
    private boolean loaded;

    /**
     * Only clears the loaded flag, so the next loadAll reads the sounds from the AssetManager
     * again. The Sound objects themselves are not disposed here.
     */
    public static void dispose() {
        if (instance == null) {
            return;
        }

        try {
            if (instance != null) {
                instance.loaded = false;
            }
        } catch (Exception e) {
            Logger2.logError("SoundMaster", "Failed to dispose sound. " + e);
        }
    }
    
    public static void preloadAll(GameContext game) {
        if (instance == null) {
            instance = new SoundMaster();
        }
        for (int i = 0; i < soundPaths.length; i++) {
            try {
                game.assetManager.load(soundPaths[i], Sound.class);
            } catch (Exception e) {
                Logger2.logError("SoundMaster", e.getMessage());
            }
        }
    }
    public static void init() {
    }
    public static void loadAll(GameContext game) {
        if (instance == null) {
            instance = new SoundMaster();
        }
        // The loaded flag keeps loadAll from rebuilding the array until dispose clears it.
        if (instance.loaded) {
            return;
        }
        
        instance.sounds = new Sound[soundPaths.length];
        for (int i = 0; i < instance.sounds.length; i++) {
            try {
                // AssetManager.get throws when the asset has not finished loading. The catch
                // leaves that slot null and lets the loop continue.
                instance.sounds[i] = game.assetManager.get(soundPaths[i], Sound.class);
            } catch (Exception e) {
                Logger2.logError("SoundMaster", "Failed to init sounds. " + e);
            }
        }
        // loaded is set even if some lookups failed, so those slots stay null until dispose and a
        // new loadAll.
        instance.loaded = true;
    }
    public static void playAt(ActionHandler actionHandler, int soundIndex) {
        // Returns silently if sounds were never loaded, if sound is off, or if the index is
        // outside 0..6 for the seven paths.
        if (instance == null
            || instance.sounds == null
            || !Prefs.isSoundOn()
            || soundIndex < 0
            || soundIndex >= instance.sounds.length
        ) {
            return;
        }

        Sound snd = instance.sounds[soundIndex];
        if (snd == null) {
            String err = "Sound at index " + soundIndex + " is null!";
            // A null slot is reported through trackError and the log instead of being thrown.
            actionHandler.trackError(err, false);
            Logger2.logError("SoundMaster", err);
            return;
        }
        try {
            snd.play();

        } catch (Exception e) {
            Logger2.logError("SoundMaster", "Failed to play sound at index " + soundIndex + ". " + e);
        }
    }
}
