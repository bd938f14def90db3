/*
 * Lazily created singleton holding one string map; lookup returns null until setParams has
 * supplied a map, then that map's value for the key.
 */
package app.analytics;

import java.util.HashMap;

public class ParamStore {

    private static ParamStore instance;

    public static ParamStore getInstance() {
        if (instance == null) instance = new ParamStore();
        return instance;
    }

    private HashMap<String, String> params;

    public static String lookup(String key) {
        if (getInstance().params == null) return null;
        return instance.params.get(key);
    }

    public void setParams(HashMap<String, String> params) {
        getInstance().params = params;
    }

}
