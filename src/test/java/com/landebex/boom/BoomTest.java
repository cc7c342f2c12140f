package com.landebex.boom;

import static com.eltator.TestEnv.SERVER;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.eltator.TestEnv;
import com.eltator.game.sdk.TWConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoomTest {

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
        int checks = SERVER.boomChecks;
        TWConfig.setAppInfo(activity);
        TestEnv.waitFor(() -> SERVER.boomChecks > checks);
        // the flag is applied once the answer is read
        TestEnv.settle(1000);
    }

    @Test
    public void eventsReachTheReportEndpointWithTheFlag() {
        try {
            Boom.release();
        } catch (NullPointerException notInitialised) {
            // first use in this run
        }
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
        Boom.endEvent("boom_retried", false, "why");
        TestEnv.waitFor(() -> reported("boom_retried") != null);
        assertEquals("why", reported("boom_retried").optString(BoomCode.Invariable.MESSAGE));

        // release() keeps what could not be sent; the next init sends it
        SERVER.failReports = 100;
        Boom.put("boom_kept", "k", "v").status(true).endEvent();
        TestEnv.waitFor(() -> SERVER.failReports == 96);
        TestEnv.settle(300);
        Boom.release();
        SERVER.failReports = 0;
        TWConfig.setAppInfo(activity);
        TestEnv.waitFor(() -> reported("boom_kept") != null);
        assertEquals("flag-A", reported("boom_kept").optString("flag"));
    }
}
