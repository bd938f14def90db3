/*
 * Base for tasks that carry a JSON payload, a timestamp and a set of allowed keys, with the
 * callback handed to BaseTask.
 */
package ad.core;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class TimedJsonEvent extends BaseTask {

    protected final HashSet<String> allowedKeys;
    protected final long timestamp;
    protected final JSONObject payload;

    public TimedJsonEvent(Callback callback, HashSet<String> allowedKeys,
                          JSONObject payload, long timestamp) {
        super(callback);
        // The key set is copied, so later changes by the caller do not reach this task, and a null
        // set throws here. The payload is kept by reference.
        this.allowedKeys = new HashSet<String>(allowedKeys);
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
