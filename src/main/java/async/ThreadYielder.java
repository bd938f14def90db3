/*
 * Static helper that hints the scheduler to let other threads run.
 */
package async;

public class ThreadYielder {
    public static void yieldThread() {
        Thread.yield();
    }
}
