/*
 * Holds the latest JSON snapshot as shared callback state for background tasks. It also queues
 * tracking, report and reset tasks on a single dispatcher, and passes this holder to each task so
 * the task can read or replace the snapshot.
 */
package ad.core;

import java.util.HashSet;

import org.json.JSONObject;

public class JsonConfigHolder implements BaseTask.Callback {
    private JSONObject json;
    private final TaskQueue dispatcher;


    public JsonConfigHolder(TaskQueue dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void scheduleTrack(JSONObject json, HashSet<String> keys, long would) {
        this.dispatcher.enqueue(new TrackingTask(this, keys, json, would));
    }

    /**
     * Takes the same arguments as scheduleTrack and differs only in the task type it queues.
     */
    public void scheduleReport(JSONObject json, HashSet<String> keys, long would) {
        this.dispatcher.enqueue(new ReportTask(this, keys, json, would));
    }

    public void scheduleReset() {
        this.dispatcher.enqueue(new BackgroundTask(this));
    }
}
