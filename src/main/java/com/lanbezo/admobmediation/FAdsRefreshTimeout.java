package com.lanbezo.admobmediation;

import com.lanbezo.applovinmax.FAdsRetryDelay;

/**
 * The banner's refresh interval: getTimeout gives the current one, next moves on to the following
 * delay of the configured sequence (the base delay when there is none).
 */
public class FAdsRefreshTimeout extends FAdsRetryDelay {
    private long timeout;

    public FAdsRefreshTimeout(long baseDelay, long[] timeouts) {
        super(baseDelay, timeouts);
        timeout = nextDelay();
    }

    public void next() {
        timeout = nextDelay();
    }

    public long getTimeout() {
        return timeout;
    }
}
