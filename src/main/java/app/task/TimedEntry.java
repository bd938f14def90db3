/*
 * Immutable holder pairing a name with a long timestamp.
 */
package app.task;

public final class TimedEntry {

    public final String name;

    public final long timestamp;

    public TimedEntry(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

}
