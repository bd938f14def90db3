/*
 * Checks GameContext.trackDayStreakEvents against a streak day and count written to Prefs. A
 * streak day of yesterday grows the count, and a gap resets the streak to 1.
 */
package com.garvatia.liner;

import static org.junit.Assert.assertEquals;

import app.game.BoardFixture;
import app.game2.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/** The day streak the game screen counts when a level opens. */
@RunWith(RobolectricTestRunner.class)
public class DayStreakTest {
    private final GameContext context = BoardFixture.context();

    /**
     * Stores today minus the given months and days as year, zero-based month and day of month,
     * plus the streak count.
     */
    private static void started(int monthsAgo, int daysAgo, int count) {
        GregorianCalendar day = new GregorianCalendar();
        day.add(GregorianCalendar.MONTH, -monthsAgo);
        day.add(GregorianCalendar.DAY_OF_MONTH, -daysAgo);
        Prefs.putLong("daily_sequence_y", day.get(GregorianCalendar.YEAR));
        Prefs.putLong("daily_sequence_m", day.get(GregorianCalendar.MONTH));
        Prefs.putLong("daily_sequence_d", day.get(GregorianCalendar.DAY_OF_MONTH));
        Prefs.putLong("count_sequence", count);
    }

    @After
    public void forgetPrefs() {
        BoardFixture.forgetPrefs();
    }

    @Test
    public void playingDayAfterDayGrowsTheStreakAndAMissedDayBreaksIt() {
        Prefs.resetDefaults();
        // One day ago with count 1: the streak goes on, giving 2.
        started(0, 1, 1);
        context.trackDayStreakEvents();
        assertEquals(2, GameContext.dayStreak);

        // Five days ago: days were missed, so the streak restarts at 1.
        started(0, 5, 2);
        context.trackDayStreakEvents();
        assertEquals(1, GameContext.dayStreak);

        // The streak's next day a month ago has today's day of the month.
        started(1, 2, 2);
        context.trackDayStreakEvents();
        assertEquals(1, GameContext.dayStreak);
    }
}
