/*
 * Keeps an in-memory list of state log entries, shared by the whole process, and turns it into
 * JSON. storeLog does nothing unless state logging has been switched on with setNeedStateLog. When
 * it is on, storeLog writes each entry through FAdsUtils.writeLogs and then appends it to the
 * list. toJSON reads that same list and outputs an object whose "logs" array holds "id" and "r"
 * pairs.
 */
package com.almedex.fads;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class FAdsLogger {
    private ArrayList<FAdsLogObject> lists = new ArrayList<>();
    /**
     * Off by default, so storeLog ignores every call until setNeedStateLog(true) runs.
     */
    private static boolean IS_NEED_STATE_LOG = false;
    private static FAdsLogger instance;
    private FAdsLogger() {
    }
    private static FAdsLogger getInstance() {
        if (instance == null) {
            instance = new FAdsLogger();
        }
        return instance;
    }

    private ArrayList<FAdsLogObject> getLists() {
        if (lists == null) {
            lists = new ArrayList<>();
        }
        return lists;
    }

    protected static boolean isNeedStateLog() {
        return IS_NEED_STATE_LOG;
    }

    protected static void setNeedStateLog(boolean isNeedStateLog) {
        FAdsLogger.IS_NEED_STATE_LOG = isNeedStateLog;
    }

    protected static void storeLog(FAdsState state, String message) {
        if (!IS_NEED_STATE_LOG)
            return;
        if (state == null)
            return;
        FAdsUtils.writeLogs("state: " + state.name() + "(" + state + "): " + message);
        try {
            // Caps the list at 300 entries. Once full, later calls still write the log line but no
            // longer add an entry.
            if (getInstance().getLists().size() < 300) {
                getInstance().getLists().add(new FAdsLogObject(state.toString(), message));
            }
        } catch (Exception e) {
        }
    }

    protected static String toJSON() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (FAdsLogObject object : getInstance().getLists()) {
                JSONObject o = new JSONObject();
                o.put("id", object.getId());
                o.put("r", object.getResult() );
                jsonArray.put(o);
            }
            jsonObject.put("logs", jsonArray);
        } catch (Exception e) {
            // If building the JSON fails, a fixed object with a single error entry is returned
            // instead of partial output.
            return "{\"logs\":[{\"id\":\"error_creating_json\"}]}";
        }
        return jsonObject.toString();
    }
}
