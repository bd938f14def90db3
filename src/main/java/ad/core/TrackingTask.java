/*
 * Background task that turns its JSON payload into a string off the calling thread. It then
 * publishes that string, with the task's timestamp, to each registered session whose id is in the
 * allowed key set. The base class post-execution runs after that.
 */
package ad.core;

import java.util.HashSet;

import org.json.JSONObject;

public class TrackingTask extends TimedJsonEvent {


    public TrackingTask(BaseTask.Callback callback, HashSet<String> keys, JSONObject payload, long would) {
        super(callback, keys, payload, would);
    }

    private void notifyMatchingListeners(String output) {
        AdRegistry registry = AdRegistry.getInstance();
        if (registry != null) {
            for (AdSessionImpl adSessionImpl : registry.getAllSessions()) {
                // Sessions whose ids are not in allowedKeys are skipped, so an empty set notifies
                // no session.
                if (allowedKeys.contains(adSessionImpl.getAdSessionId())) {
                    adSessionImpl.getPublisher().publishState(output, timestamp);
                }
            }
        }
    }


    @Override
    protected void onPostExecute(String result) {
        notifyMatchingListeners(result);
        super.onPostExecute(result);

    }

    @Override
    protected String doInBackground(Object... objArr) {
        return payload.toString();
    }
}
