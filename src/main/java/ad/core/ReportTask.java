/*
 * Filters and decorates a JSON event off the main thread, then delivers its text on the main
 * thread to each registered session whose tag appears in receiverTag, along with the source value.
 */
package ad.core;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class ReportTask extends TimedJsonEvent {

    public ReportTask(BaseTask.Callback callback, HashSet<String> receiverTag, JSONObject json, long source) {
        super(callback, receiverTag, json, source);
    }

    private void dispatchResult(String result) {
        // A null registry means no sessions receive the result.
        AdRegistry adRegistry = AdRegistry.game2();
        if (adRegistry != null) {
            for (AdSessionImpl session : adRegistry.bannerListener()) {
                if (receiverTag.contains(session.getTag())) {
                    session.getDispatcher().dispatch(result, source);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result from a skipped event is not dispatched, but super still runs.
        if (!TextUtils.isEmpty(result)) {
            dispatchResult(result);
        }

        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(Object... params) {
        // Returning null here stops both decoration and delivery.
        if (JsonUtils.shouldSkip(json, interstitialListener.getFilter())) {
            return null;
        }

        interstitialListener.decorate(json);

        return json.toString();
    }
}
