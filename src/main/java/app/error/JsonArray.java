package app.error;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array, as the bridge and the levels order read it.
 */
public class JsonArray extends JSONArray {

    public JsonArray(String json) throws JSONException {
        super(json);
    }

    public int size() {
        return length();
    }
}
