package com.lanbezo.applovinmax;

/**
 * Supplies delays from a configured sequence, falling back to a fixed delay when no sequence is set.
 */
public class FAdsRetryDelay {

    /** Fallback delay used when no sequence is set. */
    private long minDelay = 10000;

    /** Current position in the delay sequence. */
    private int index = 0;

    /** Delay sequence in milliseconds. */
    private long[] delays ;

    /**
     * Main constructor mapping custom millisecond delay parameters.
     *
     * @param minDelay Fallback delay, at least one second.
     * @param delays Delay sequence in milliseconds.
     */
    public FAdsRetryDelay(long minDelay, long[] delays) {
        // The constructor always overwrites the field default. A fallback under one second is
        // raised, e.g. 200 becomes 1000.
        this.minDelay = Math.max(minDelay, 1000);
        this.delays = delays;
    }

    /** Advances the cursor, stopping at the last element. */
    private void advanceIndex() {
        index++;
        if (index >= delays.length) {
            index = delays.length - 1;
        }
    }

    /**
     * Calculates the upcoming delay.
     *
     * @return Delay in milliseconds, at least one second.
     */
    public long nextDelay() {

        // A null or empty sequence always yields minDelay and leaves the index untouched.
        if ((this.delays == null) || (this.delays.length == 0)){
            return minDelay;
        }

        // Reset si es necesario
        if (index < 0) {
            index = 0;
        }

        // Clamp to the last element
        if (index >= this.delays.length) {
            index = this.delays.length - 1;
        }

        // Each element is also floored at 1000 ms. With {500, 2000, 5000}, calls return 1000,
        // 2000, 5000, 5000, and so on, because the index stops at the last element.
        long delay = Math.max(this.delays[index], 1000);

        advanceIndex();
        return delay;
    }

    /** Restores the cursor to the start of the sequence. */
    public void reset() {
        this.index = 0;
    }
}
