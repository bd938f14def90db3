/*
 * Builds the common parameters attached to analytics events: playtime in minutes, session count,
 * days since install, distinct active days, a running event index and an adjust id, each wrapped
 * in a TypedValue. Counters live in Prefs; updateUniqueDayCount must be called for the active-day
 * count to grow, since buildEventParams only reads it. Days since install is cached in static
 * fields and recomputed at most every five minutes.
 */
package app.analytics;

import com.garvatia.liner.GameContext;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import app.game2.Prefs;

public class SessionStats {

    private static TypedValue cachedDays;
    /**
     * Per-process counter, not persisted, so it starts again at 0 whenever the class is loaded.
     */
    private static int eventIndex = 0;
    /**
     * Milliseconds of the last cachedDays refresh; starts at 0, and the null check on cachedDays
     * forces the first computation anyway.
     */
    private static final AtomicLong lastCacheTime = new AtomicLong();

    static TypedValue sessionCount() {
        return new TypedValue(Math.max(Prefs.getLong("session_count"), 0L), TypedValue.ValueType.INT);
    }

    public static HashMap<String, TypedValue> buildEventParams(String adjustId) {
        HashMap<String, TypedValue> params = new HashMap<>();
        params.put(AnalyticsKeys.playtimeKey, SessionStats.playtimeMinutes());
        params.put(AnalyticsKeys.sessionKey, SessionStats.sessionCount());
        params.put(AnalyticsKeys.dayNumKey, getCachedDays());
        params.put(AnalyticsKeys.activeDayNumKey, SessionStats.uniqueDayCount());
        // Post-increment, so the first event gets index 0, the next 1, and so on.
        params.put(AnalyticsKeys.eventIndexKey, new TypedValue(eventIndex++, TypedValue.ValueType.INT));
        params.put(AnalyticsKeys.adjustIdKey, new TypedValue(adjustId, TypedValue.ValueType.STRING));
        return params;
    }

    // Splits the value into 100-character pieces, one per ParamName key.
    public static HashMap<String, TypedValue> splitIntoChunks(String paramValue) {
        HashMap<String, TypedValue> result = new HashMap<>();
        // Null or whitespace-only input gives an empty map, but non-blank input is chunked
        // untrimmed, spaces included.
        if (paramValue == null || paramValue.trim().isEmpty()) return result;
        ParamName[] paramNames = ParamName.values();
        for (int i = 0, length = paramNames.length; i < length; i++) {
            int currentOffset = i * 100;
            // Stops once the text runs out: 250 characters give text_1 (0-99), text_2 (100-199),
            // text_3 (200-249), then i=3 has offset 300 >= 250. With five ParamName constants,
            // characters past 500 are dropped.
            if (currentOffset >= paramValue.length()) return result;
            String value = paramValue.substring(currentOffset, Math.min(currentOffset + 100, paramValue.length()));
            result.put(paramNames[i].name(), new TypedValue(value, TypedValue.ValueType.STRING));
        }
        return result;
    }

    static TypedValue getCachedDays() {
        long currentTimeMillis = System.currentTimeMillis();
        // 300_000 ms is five minutes; inside that window the cached value is returned even if
        // midnight has passed.
        if (cachedDays == null || (currentTimeMillis - lastCacheTime.get()) > 300_000) {
            cachedDays = computeDaysSinceStart();
            lastCacheTime.set(currentTimeMillis);
        }
        return cachedDays;
    }

    /**
     * Counts each calendar day at most once: the stored year, month and day are compared with
     * today's and, on any difference, the counter goes up by one and today is saved.
     * Calendar.MONTH is zero-based, which is harmless because it is only compared with its own
     * stored value.
     */
    public static void updateUniqueDayCount() {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH);
        int d = now.get(Calendar.DAY_OF_MONTH);

        int lastDayY = (int) Prefs.getLong("analytics_last_active_day_y");
        int lastDayM = (int) Prefs.getLong("analytics_last_active_day_m");
        int lastDayD = (int) Prefs.getLong("analytics_last_active_day_d");

        boolean isNewDay = (y != lastDayY || m != lastDayM || d != lastDayD);

        if (isNewDay) {
            Prefs.putLong("analytics_unique_day_count", Prefs.getLong("analytics_unique_day_count") + 1);
            Prefs.putLong("analytics_last_active_day_y", y);
            Prefs.putLong("analytics_last_active_day_m", m);
            Prefs.putLong("analytics_last_active_day_d", d);
        }
    }

    /**
     * Days from the install date to today, both set to local midnight. Dividing by 86400000.0 and
     * rounding absorbs 23- or 25-hour days: a 71-hour gap gives 2.96, rounded to 3.
     */
    private static TypedValue computeDaysSinceStart() {
        String startDateString = Prefs.getInstallDate();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over; the failure is caught below.
        formatter.setLenient(false);
        try {
            Date startDate = formatter.parse(startDateString);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            long diff = today.getTimeInMillis() - startCal.getTimeInMillis();
            return new TypedValue(Math.round(diff / 86400000.0), TypedValue.ValueType.INT);
        } catch (Throwable thr) {
            // Any failure, such as an install date that does not parse, reports 0 days.
            return new TypedValue(0L, TypedValue.ValueType.INT);
        }
    }

    private static TypedValue uniqueDayCount() {
        long value = Prefs.getLong("analytics_unique_day_count");
        return new TypedValue(Math.max(0L, value), TypedValue.ValueType.INT);
    }

    /**
     * Divides GameContext.getTimeInGame() by 60, rounding half-even to four places. For example, 90 gives
     * 1.5 and 100 gives 1.6667. Negative input is clamped to 0.
     */
    static TypedValue playtimeMinutes() {
        float minutes = Math.max(0.0F, GameContext.getTimeInGame());
        BigDecimal decimal = BigDecimal.valueOf(minutes).divide(BigDecimal.valueOf(60L), 4, RoundingMode.HALF_EVEN);
        // The four-place BigDecimal is narrowed back to float, so the stored value is the nearest
        // float to it.
        return new TypedValue(decimal.floatValue(), TypedValue.ValueType.FLOAT);
    }

}
