/*
 * Collects step logs in a lazily created singleton list, only while setEnabled(true) is in effect,
 * and keeps at most 300 entries. buildLogsJson turns them into a string of the form
 * {"logs":[{"id":...,"r":...}]}.
 */
package com.lanbezo.applovinmax;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.AppLogger;

public class FAdsLogStore {

    /**
     * Created lazily on first use, without any locking.
     */
    private static FAdsLogStore instance;
    private ArrayList<FAdsLogEntry> logs;
    private static boolean enabled = false;

    private FAdsLogStore() {
        logs = new ArrayList<>();
    }

    private static FAdsLogStore getInstance() {
        if (instance == null) {
            instance = new FAdsLogStore();
        }

        return instance;
    }

    private ArrayList<FAdsLogEntry> getLogs() {
        if (logs == null) {
            logs = new ArrayList<>();
        }

        return logs;
    }

    protected static String buildLogsJson() {
        JSONObject rootObject = new JSONObject();
        JSONArray logsObject = new JSONArray();
        try {
            ArrayList<FAdsLogEntry> logs = FAdsLogStore.getInstance().getLogs();
            for (FAdsLogEntry log : logs) {
                JSONObject object = new JSONObject();
                object.put("id", log.getId());
                object.put("r", log.getReason());
                logsObject.put(object);
            }
            rootObject.put("logs", logsObject);

        } catch (Exception e) {
            // On any JSON failure this fixed one-entry document is returned, so callers still
            // receive valid JSON.
            return "{\"logs\":[{\"id\":\"error_creating_json\"}]}";
        }

        return rootObject.toString();
    }

    /**
     * Returns silently while disabled or when the step is null. Once 300 entries are stored,
     * further logs are dropped rather than rotated. The stored id is the step's toString().
     */
    public static void addLog(FAdsStep id, String reason) {
        if (!enabled)
            return;

        if (id == null)
            return;

        try {
            if (FAdsLogStore.getInstance().getLogs().size() < 300) {
                FAdsLogStore.getInstance().getLogs().add(new FAdsLogEntry(id.toString(), reason));
            }
        } catch (Exception error) {
            AppLogger.log("storeLog error: %s ", error.getLocalizedMessage());
        }
    }

    /**
     * Disabling stops new entries but keeps the ones already stored.
     */
    protected static void setEnabled(boolean fadsEnabled) {
        enabled = fadsEnabled;
    }
}
