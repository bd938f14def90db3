/*
 * Collects log entries in a lazily created process-wide list and turns them into JSON on request.
 * Recording stays off until setEnabled(true). exportLogsJson returns {"logs":[{"id":…,"r":…}]},
 * with one object per stored entry in insertion order.
 */
package com.almedex.applovinmax;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import logger.FadsLogger;

public class FAdsLogStore {

    private static FAdsLogStore instance;
    private static boolean enabled;
    private ArrayList<FAdsLogEntry> logs;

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
        if (logs == null)
            logs = new ArrayList<>();
        return logs;
    }

    protected static String exportLogsJson() {
        JSONObject resultJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for(FAdsLogEntry log: FAdsLogStore.getInstance().getLogs()) {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("id", log.getId());
                jsonItem.put("r", log.getRecord());
                jsonArray.put( jsonItem );
            }
            resultJson.put("logs", jsonArray);
        } catch ( Exception e ) {
            // Any JSON failure replaces the whole output with this fixed single-entry error
            // document.
            return "{\"logs\":[{\"id\":\"error_creating_json\"}]}";
        }
        return resultJson.toString();
    }

    public static void addLog(final FAdsLogMethod method, final String logString) {
        // Calls made while disabled, or with a null method, are dropped and not buffered for
        // later.
        if (!enabled) {
            return;
        }
        if (null == method) {
            return;
        }
        try {
            // The store holds at most 300 entries; from the 301st call on, new entries are
            // discarded silently and the earliest ones are kept.
            if(getInstance().getLogs().size() < 300) {
                getInstance().getLogs().add(new FAdsLogEntry(method.toString(), logString));
            }
        } catch (Exception e) {
            FadsLogger.INSTANCE.log("storeLog error: %s ", e.getLocalizedMessage());
        }
    }

    protected static void setEnabled(boolean _enabled) {
        enabled = _enabled;
    }

}
