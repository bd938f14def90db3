/*
 * Names each new thread with a fixed prefix and a counter that starts at 1.
 */
package app.concurrency;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable r) {
        // getAndIncrement is atomic, so concurrent calls never share a number.
        return new Thread(r, "ConcurrencyUtil#" + threadNumber.getAndIncrement());
    }
}
