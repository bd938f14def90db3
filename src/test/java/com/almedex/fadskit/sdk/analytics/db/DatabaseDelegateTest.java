/*
 * Writes a version-1 analytics table by hand with one pending row and one sent row. It then opens
 * the same file through DatabaseDelegate so that Room migrates it, and asks
 * DataBaseAnalyticsAgentImpl which rows it counts as in progress. The assertions pin how the old
 * send statuses map, and the values the migration gives to columns that version 1 lacked.
 */
package com.almedex.fadskit.sdk.analytics.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDelegateTest {
    @Test
    public void aVersion1DatabaseIsMigratedWithItsRowsUnderTheNewSendStatuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file carries the kit's database name so that DatabaseDelegate opens it with these
        // rows already in place.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("almedex_fadskit_dp"), null);
        old.execSQL("CREATE TABLE analytics_item (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `count` INTEGER NOT NULL,"
                + " `sum` REAL NOT NULL, `date` TEXT NOT NULL, `network` TEXT NOT NULL, `oid` INTEGER NOT NULL,"
                + " `waterfall` TEXT NOT NULL, `type` TEXT NOT NULL, `sendStatus` INTEGER NOT NULL)");
        // Version 1 marked a row 0 while its send was pending and 1 once it was sent.
        old.execSQL("INSERT INTO analytics_item (count, sum, date, network, oid, waterfall, type, sendStatus)"
                + " VALUES (3, 1.5, '2024-05-01', 'admob', 7, 'interstitial', 'request_cache', 0)");
        old.execSQL("INSERT INTO analytics_item (count, sum, date, network, oid, waterfall, type, sendStatus)"
                + " VALUES (1, 0.5, '2024-05-01', 'admob', 7, 'interstitial', 'request_fail', 1)");
        // Room compares SQLite's user_version with its own schema version to pick the migration,
        // here the one starting from 1.
        old.setVersion(1);
        // Closing releases the file before Room opens its own connection to it.
        old.close();

        DataBaseAnalyticsAgent agent = new DataBaseAnalyticsAgentImpl(new DatabaseDelegate(app).provideAppDatabase().getAnalyticsDao());
        // Room refuses the main thread; the kit reaches its database from background tasks.
        List<AnalyticsEntity> inProgress = Executors.newSingleThreadExecutor().submit(agent::getAllRecordWithStatusInProgress).get();

        // Only the row stored with 0 comes back; the row stored with 1 is read as already sent.
        assertEquals(1, inProgress.size());
        AnalyticsEntity pending = inProgress.get(0);
        assertEquals("request_cache", pending.getType());
        assertEquals(3, pending.getCount());
        // Version 1 has no appVer or revenue column, so these values come from the migration:
        // revenue reads "0.0" although the row's sum was 1.5.
        assertEquals("1.0.0", pending.getAppVer());
        assertEquals("0.0", pending.getRevenue());
    }
}
