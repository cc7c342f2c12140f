/*
 * Tests the Boom event reporter against the local server's /api/log/ endpoints. initAndWaitForFlag
 * starts reporting through TWConfig.setAppInfo and waits for a new flag check, and reported()
 * scans the server's stored report bodies for an event name. The first test follows events through
 * a plain send, an upload that fails and is retried, and a release with unsent events that the
 * next init sends. The second seeds a cache file with two events and checks that both are sent and
 * the file removed, then puts events from another thread while ending others.
 */
package com.landebex.boom;

import static com.eltator.TestEnv.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.eltator.TestEnv;
import com.eltator.game.sdk.TWConfig;

import com.landebex.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class BoomTest {

    /**
     * Returns the first stored report whose event field equals the name, or null. It holds the
     * list's lock while iterating because the server thread adds to the same list.
     */
    private static JSONObject reported(String event) {
        synchronized (SERVER.boomReports) {
            for (JSONObject report : SERVER.boomReports) {
                if (event.equals(report.optString(BoomCode.Invariable.EVENT))) {
                    return report;
                }
            }
        }
        return null;
    }

    private static void initAndWaitForFlag(Activity activity) {
        // Snapshots the count so that only a check made after this init satisfies the wait.
        int checks = SERVER.boomChecks;
        TWConfig.setAppInfo(activity);
        TestEnv.waitFor(() -> SERVER.boomChecks > checks);
        // the flag is applied once the answer is read
        TestEnv.settle(1000);
    }

    @Test
    public void eventsReachTheReportEndpointWithTheFlag() {
        // Boom may not be set up yet in this run, in which case release() throws
        // NullPointerException and the test goes on.
        try {
            Boom.release();
        } catch (NullPointerException notInitialised) {
            // first use in this run
        }
        // The server answers code 2 to a report whose flag is empty, so reports can only be stored
        // once the flag from /api/log/check is on them.
        SERVER.boomFlag = "flag-A";
        Activity activity = TestEnv.start();
        initAndWaitForFlag(activity);

        Boom.put("boom_sent", "k", "v").status(true).endEvent();
        TestEnv.waitFor(() -> reported("boom_sent") != null);
        JSONObject report = reported("boom_sent");
        assertEquals("flag-A", report.optString("flag"));
        assertEquals("v", report.optJSONObject("data").optString("k"));

        // an upload that fails is retried
        SERVER.failReports = 2;
        // With two failures queued, the event is stored only on the third report request or a
        // later one.
        Boom.endEvent("boom_retried", false, "why");
        TestEnv.waitFor(() -> reported("boom_retried") != null);
        assertEquals("why", reported("boom_retried").optString(BoomCode.Invariable.MESSAGE));

        // release() keeps what could not be sent; the next init sends it
        SERVER.failReports = 100;
        Boom.put("boom_kept", "k", "v").status(true).endEvent();
        // Waits until four report requests have been refused (100 down to 96) and then settles, so
        // the event is still unsent when release() runs.
        TestEnv.waitFor(() -> SERVER.failReports == 96);
        TestEnv.settle(300);
        Boom.release();
        // Clears the failures before the second init so the kept event can get through.
        SERVER.failReports = 0;
        TWConfig.setAppInfo(activity);
        TestEnv.waitFor(() -> reported("boom_kept") != null);
        assertEquals("flag-A", reported("boom_kept").optString("flag"));
        assertEquals("v", reported("boom_kept").optJSONObject("data").optString("k"));
    }

    @Test
    public void cachedEventsOfAnEarlierRunAreSentOnceWithTheirData() throws Exception {
        Activity activity = TestEnv.start();
        // The file boom/1 under the files directory gets a JSON array of two events, one with a
        // data object and one without.
        File cache = new File(new File(activity.getFilesDir(), "boom"), "1");
        FileUtils.checkFilePath(cache, false);
        FileUtils.writeData(cache.getPath(), new JSONArray()
                .put(new JSONObject().put(BoomCode.Invariable.EVENT, "cached_data").put(BoomCode.Invariable.STATUS, 200).put("flag", "flag-B")
                        .put("data", new JSONObject().put("k", "v")))
                .put(new JSONObject().put(BoomCode.Invariable.EVENT, "cached_bare").put(BoomCode.Invariable.STATUS, 200).put("flag", "flag-B")).toString());
        // written two hours ago: still to be sent
        cache.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000);
        // Boom is released before init so the init below is a new start, which must send both
        // cached events and delete the file.
        Boom.release();
        initAndWaitForFlag(activity);
        TestEnv.waitFor(() -> reported("cached_data") != null && reported("cached_bare") != null);
        assertEquals("v", reported("cached_data").optJSONObject("data").optString("k"));
        assertFalse(cache.exists());

        // a restored event takes a stack and data
        JSONObject restored = new BoomEvent(null, null, new JSONObject()).stackWrap(1).put("k", "v").toJson();
        assertEquals("v", restored.optJSONObject("data").optString("k"));

        // events are put from other threads while ended ones are swept
        final AtomicBoolean done = new AtomicBoolean();
        // The test thread keeps ending events until the other thread has put all 2000, and any
        // exception on the test thread fails the test.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2000; i++) {
                    Boom.put("boom_thread_" + i, "k", i);
                }
                done.set(true);
            }
        }).start();
        while (!done.get()) {
            Boom.endEvent("boom_swept", true, "m");
        }
    }
}
