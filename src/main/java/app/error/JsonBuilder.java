package app.error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object as the bridge and the purchase reports build and read it.
 */
public class JsonBuilder extends JSONObject {

    public JsonBuilder() {
    }

    public JsonBuilder(String json) throws JSONException {
        super(json);
    }

    public JsonBuilder interstitialManager(String key, Object value) throws JSONException {
        put(key, value);
        return this;
    }

    public JsonArray getArray(String key) throws JSONException {
        return new JsonArray(getJSONArray(key).toString());
    }

    public int size() {
        return length();
    }

    public int game2() {
        return length();
    }
}
