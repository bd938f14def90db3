/*
 * Supplies retry delays in milliseconds. With no timings set, getDelay returns the default delay.
 * Otherwise each call returns the current timing and advances to the next one, staying on the last
 * entry once it is reached. Constructors and getDelay raise every value to at least 5000 ms.
 * resetDelay and setTimings restart from the first timing.
 */
package com.almedex.fads;

public class FAdsRequestDelay {

    private static final long MIN_DELAY = 5000L;
    private long defaultDelay = 1000 * 10L;
    private int delayId = 0;
    private long[] timings;

    protected FAdsRequestDelay(long defaultDelay) {
        this.defaultDelay = Math.max(defaultDelay, MIN_DELAY);
    }

    protected FAdsRequestDelay(long defaultDelay, long[] timings) {
        this.defaultDelay = Math.max(defaultDelay, MIN_DELAY);
        this.timings = timings;
    }

    private void increaseDelay() {
        delayId++;
        if (delayId >= timings.length)
            delayId = timings.length - 1;
    }

    protected long getDelay() {
        if (timings == null || timings.length == 0)
            return defaultDelay;
        if (delayId < 0)
            delayId = 0;
        if (delayId >= timings.length)
            delayId = timings.length - 1;
        // Example with timings {2000, 15000}: the first call returns 5000 because 2000 is raised
        // to the minimum, and every later call returns 15000.
        long delay = Math.max(timings[delayId], MIN_DELAY);
        increaseDelay();
        return delay;
    }

    public void resetDelay() {
        delayId = 0;
    }

    protected void setTimings(long[] timings) {
        this.timings = timings;
        delayId = 0;
    }
}
