/*
 * Connects the game to a WebBridge host. It sends a stored Adjust id, asks the host for a config,
 * and receives analytics events from it. When the config arrives, the JSON is passed to the event
 * sender, an optional levels order is saved to a local file once, the host is told whether that
 * save happened, and the caller's runnable is queued on the libGDX render thread. Events from the
 * host are converted into key-value maps and forwarded to the event sender. adjustId and webHost
 * are static and shared by all calls, so setAdjustId may run before or after initBridge.
 */
package app.game3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.garvatia.liner.GameContext;

import app.bridge.WebBridge;

import app.error.JsonArray;
import app.error.JsonBuilder;

import app.game2.Config;
import app.game2.GfxUtil;
import app.game2.Prefs;

import java.util.HashMap;

public class WebBridgeHelper {
    /**
     * The last non-empty Adjust id received. initBridge sends it if setAdjustId was called before
     * a bridge existed.
     */
    private static String adjustId;
    private static WebBridge webHost;

    /**
     * Returns true only when Prefs allows reordering, the message has levels_order, the local file
     * does not exist yet, and the write succeeds. An existing file is never overwritten, so only
     * the first accepted order is kept.
     */
    public static boolean saveLevelsOrder(JsonBuilder messageJson) {
        boolean result = false;
        if (!Prefs.canChangeLevelsOrder()) {
            return false;
        } else if (!messageJson.has("levels_order")) {
            return false;
        } else {
            FileHandle saveFile = Gdx.files.local(Config.orderKey);
            if (!saveFile.exists()) {
                try {
                    JsonArray levelsOrderJson = messageJson.getArray("levels_order");
                    LevelInfo.writeLevels(levelsOrderJson);
                    saveFile.writeString(levelsOrderJson.toString(), false);
                    result = true;
                } catch (Exception e) {
                    // Ignore parsing errors
                }
            }
        }
        return result;
    }

    /**
     * Keeps the game's bridge, sends any Adjust id stored earlier, then installs the handlers. Without
     * a bridge nothing else happens.
     */
    public static void initBridge(final GameContext game, final Runnable callbackIn) {
        webHost = game.webBridge;
        if (webHost != null) {
            if (adjustId != null && !adjustId.isEmpty()) {
                webHost.setAdjustId(adjustId);
            }
            // Both handlers are called by the bridge. Each one works on the game passed here, and
            // also on the static webHost.
            webHost.requestConfig(new WebBridge.BridgeCallback() {
                @Override
                public void provideConfig(String message) {
                    try {
                        JsonBuilder messageJson = new JsonBuilder(message);
                        game.eventSender.navigate(messageJson);
                        // The value reported to the host means the levels order was written just
                        // now. It is false when the order was skipped, was already saved, or was
                        // not allowed.
                        boolean async = WebBridgeHelper.saveLevelsOrder(messageJson);
                        WebBridgeHelper.webHost.setConfigAccepted(async);
                    } catch (Exception e) {
                        WebBridgeHelper.webHost.setConfigAccepted(false);
                    }
                    // Runs whether or not the config could be handled, so callers always receive
                    // their continuation on the render thread.
                    Gdx.app.postRunnable(callbackIn);
                }

                @Override
                public void sendEvent(String message) {
                    try {
                        JsonBuilder messageJson = new JsonBuilder(message);
                        String eventName = messageJson.getString("eventName");
                        JsonArray keysArray = messageJson.getArray("keysArray");
                        JsonArray valuesArray = messageJson.getArray("valuesArray");
                        HashMap<String, String> keyValueMap = new HashMap<>();
                        // Pairs keys and values by index. With keys [a, b, c] and values [1, 2],
                        // the map becomes {a=1, b=2}: c has no value and is skipped, and a null
                        // key or value at an index is skipped too. Values beyond the last key are
                        // ignored.
                        for (int i = 0; i < keysArray.size(); i++) {
                            // Validate objects before using
                            if (keysArray.get(i) != null && valuesArray.size() > i && valuesArray.get(i) != null) {
                                String keyValue = keysArray.get(i).toString();
                                String valueValue = valuesArray.get(i).toString();
                                keyValueMap.put(keyValue, valueValue);
                            }
                        }

                        if (game.eventSender != null) {
                            game.eventSender.trackEvent(eventName, keyValueMap, false);
                        }
                    } catch (Exception e) {
                        // A missing eventName or array, or any other parse failure, drops the
                        // whole event after logging it.
                        GfxUtil.logMessage("parsing json event error: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * A null or empty id does not replace the stored one but is still sent when a bridge exists.
     * Before initBridge the id is only stored.
     */
    public static void setAdjustId(String adjustId) {
        if (adjustId != null && !adjustId.isEmpty()) {
            WebBridgeHelper.adjustId = adjustId;
        }

        if (webHost == null) {
            return;
        }
        webHost.setAdjustId(adjustId);
    }
}
