/*
 * Counts play sessions that last at least 15 minutes in the stored session_count.
 */
package app.game2;

public class SessionTimer {
    private static long sessionStartMillis;
    private static boolean sessionActive;

    public static void startSession() {
        sessionStartMillis = System.currentTimeMillis();
        sessionActive = true;
    }

    public static void endSession() {
        long now = System.currentTimeMillis();
        long elapsed = now - sessionStartMillis;
        long SESSION_THRESHOLD_MS = 15 * 60 * 1000;
        // SESSION_THRESHOLD_MS is 900000 ms. endSession without a prior startSession changes
        // nothing because sessionActive is false.
        if (sessionActive && elapsed >= SESSION_THRESHOLD_MS) {
            // The max with 0 turns a missing count of -1 into 0, so the first long session stores
            // 1.
            long sessionCount = Math.max(Prefs.getLong("session_count"), 0);
            sessionCount++;
            Prefs.putLong("session_count", sessionCount);
        }
        sessionActive = false;
    }
}
