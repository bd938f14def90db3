package app.error;

import org.json.JSONException;

/**
 * The levels order as saved in the local order file: a JSON array of level numbers.
 */
public class OrderFileData extends JsonArray {

    public OrderFileData(String orderData) throws JSONException {
        super(orderData);
    }
}
