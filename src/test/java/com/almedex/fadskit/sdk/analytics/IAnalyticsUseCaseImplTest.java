/*
 * Tests the kit's analytics path. Events saved through IAnalyticsUseCase are gathered into
 * database rows, and due rows are sent as a batch to the statistics URL. An answer of success 1
 * takes the rows out of both the due and in-progress queries. An answer of success 0 leaves them
 * in progress until sentAllRecordWithStatusInProgress sends them again. The analytics helper
 * builds the service locator on an activity and sets the statistics URL and stat limits in the
 * cached settings; due, inProgress and posts read the database and the server's request log. Saves
 * and sends finish off the test thread, so every step waits through await.
 */
package com.almedex.fadskit.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.injection.NetworkModule;
import com.almedex.fadskit.sdk.models.LineItemNetworksModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class IAnalyticsUseCaseImplTest {
    /**
     * Set by analytics(), so that helper must run before due or inProgress is used.
     */
    private FadsKitServiceLocator kit;

    @After
    public void tearDown() {
        FadsKitServiceLocator.Companion.swap();
    }

    /** Room refuses the main thread; the kit reads and writes from its background tasks. */
    private static <T> T inBackground(Callable<T> read) throws Exception {
        // Each call makes a new single-thread executor. get blocks and rethrows any failure
        // wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(read).get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Unlike the TCF test's helper, this one asserts at the end, so a ten-second timeout fails
        // the test.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<AnalyticsDataModel> due() {
        try {
            // Any failure is wrapped in an AssertionError, so due can be called inside await's
            // lambda, which cannot throw checked exceptions.
            return inBackground(() -> kit.analyticsRepository().getAnalyticsEntitiesForSend(1, new Date()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<AnalyticsDataModel> inProgress() {
        try {
            // Wrapped the same way, for use inside await.
            return inBackground(() -> kit.analyticsRepository().getAllRecordWithStatusInProgress(2));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in statistics server at a path: answers a batch with the body given. */
    private static String statisticsServer(String path, String answer) throws Exception {
        // Every path lives under /fadskit.example/ on the GameServer. The PUT sets the body
        // returned there, and a second PUT to the same path replaces it.
        String url = "http://" + GameServer.start() + "/fadskit.example/" + path;
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
        return url;
    }

    /** The kit's analytics as FAdsKitSetURLs and a config with these stat limits leave it. */
    private IAnalyticsUseCase analytics(String statisticsUrl, int statLimitCount, int statMinLimitCount) {
        // Registers block counts for the data directory, so StatFs queries on it return these
        // figures.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        kit = FadsKitServiceLocator.Companion.instance(activity);
        kit.requestConfigUseCase().fadsUrlStatistics(statisticsUrl);
        // The limits come from the caller: 2 and 1 in the first test, 1 and 1 in the second.
        kit.cache().getFadsSettings().getStatLimitCount().set(statLimitCount);
        kit.cache().getFadsSettings().getStatMinLimitCount().set(statMinLimitCount);
        return kit.analyticsUseCase();
    }

    private static long posts(String path) {
        // The trailing space in the prefix keeps "statistics" from also counting requests to
        // "statistics-busy".
        return GameServer.requests.stream().filter(r -> r.startsWith("POST fadskit.example/" + path + " ")).count();
    }

    @Test
    public void eventsAreCountedInTheDatabaseAndTheDueBatchIsSentAndMarkedSent() throws Exception {
        IAnalyticsUseCase analytics = analytics(statisticsServer("statistics", "{\"success\":1}"), 2, 1);

        LineItemNetworksModel lineItem = new LineItemNetworksModel();
        lineItem.setNetwork("admob");
        lineItem.getLiid().set(7);
        // The two timestamps are 2000 ms apart; two events later give a sum of 4.0, which is 2.0
        // per event.
        lineItem.getAnalytics().getStartTimeRequestLineItemInMillis().set(1_000);
        lineItem.getAnalytics().getCachedTimeRequestInMillis().set(3_000);

        analytics.saveAnalyticsEvent("interstitial", "request_cache", lineItem);
        // The first save creates one due row.
        await(() -> due().size() == 1);
        analytics.saveAnalyticsEvent("interstitial", "request_cache", lineItem);
        // A second identical event must raise that row's count to 2 rather than add a new row.
        await(() -> due().size() == 1 && due().get(0).getCount() == 2);
        AnalyticsDataModel row = due().get(0);
        assertEquals(4.0, row.getSum(), 0.001);
        // The row's oid takes the line item's liid of 7.
        assertEquals(7, row.getOid());

        // A waterfall event finds a row at the limit and sends every due row; the accepted rows
        // are neither due nor in progress any more.
        analytics.saveAnalyticsEvent("interstitial", "waterfall_success", null);
        // This event must send exactly one batch.
        await(() -> posts("statistics") == 1);
        // After the answer of success 1, no row is left due or in progress.
        await(() -> due().isEmpty() && inProgress().isEmpty());

        String sent = GameServer.requests.stream().filter(r -> r.startsWith("POST fadskit.example/statistics "))
                .findFirst().get();
        // A log entry reads "POST <path> <body>"; searching from index 5, past "POST ", finds the
        // space after the path, so the substring is the JSON body.
        JSONArray items = new JSONObject(sent.substring(sent.indexOf(' ', 5) + 1)).getJSONArray("items");
        // The batch carries the request_cache row and the waterfall_success row.
        assertEquals(2, items.length());
        // The order of items in the batch is not fixed, so the row is chosen by its type.
        JSONObject cached = items.getJSONObject(0).getString("type").equals("request_cache")
                ? items.getJSONObject(0) : items.getJSONObject(1);
        assertEquals("admob", cached.getString("network"));
        assertEquals(2, cached.getInt("count"));
        assertEquals("interstitial", cached.getString("waterfall"));
    }

    @Test
    public void aBatchTheServerDoesNotAcceptStaysInProgressAndIsSentAgainAtTheNextStart() throws Exception {
        String statistics = statisticsServer("statistics-busy", "{\"success\":0}");
        // With both limits at 1, a single waterfall_failed event triggers a send.
        IAnalyticsUseCase analytics = analytics(statistics, 1, 1);

        analytics.saveAnalyticsEvent("rewarded", "waterfall_failed", null);
        // Waiting until the OkHttp dispatcher has no running calls makes sure the answer has been
        // handled before the in-progress check.
        await(() -> posts("statistics-busy") == 1 && NetworkModule.Companion.okHttpClient().dispatcher().runningCallsCount() == 0);
        // The unaccepted row stays in progress rather than being dropped.
        assertEquals(1, inProgress().size());

        // The kit's next start sends what is in progress; accepted this time, nothing is left.
        statisticsServer("statistics-busy", "{\"success\":1}");
        analytics.sentAllRecordWithStatusInProgress();
        // The resend is the second POST to this path, and it leaves nothing in progress.
        await(() -> posts("statistics-busy") == 2 && inProgress().isEmpty());
        // Nothing is due either once the resend has been accepted.
        assertTrue(due().isEmpty());
    }
}
