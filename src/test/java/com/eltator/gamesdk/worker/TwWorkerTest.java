/*
 * Tests the TwWorker order check: a worker thread sends Payquery requests for an order and reports
 * the outcome through the TWSDKListener. Tests advance virtual time to see how many queries and
 * results follow.
 */
package com.eltator.gamesdk.worker;

import static com.eltator.TestEnv.SERVER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltator.TestEnv;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.verify.TwUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TwWorkerTest {

    private final List<Integer> results = new ArrayList<>();

    /**
     * Counts the logged Payquery requests for one order, reading the log inside its monitor.
     */
    private int queries(String orderId) {
        int n = 0;
        synchronized (SERVER.requests) {
            for (Map<String, String> request : SERVER.requests) {
                n += "Payquery".equals(request.get("do")) && orderId.equals(request.get("orderid")) ? 1 : 0;
            }
        }
        return n;
    }

    private TwWorker check(String orderId) throws Exception {
        TestEnv.start();
        TWSDK.getInstance().setSDKListener(new TWSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }

            @Override
            public void onAuthResult(TwUser user) {
            }
        });
        // The worker runs on its own thread. The short real pause comes before any work is handed
        // to it.
        TwWorker worker = new TwWorker("check-order");
        worker.start();
        Thread.sleep(200);
        TWPayParams params = new TWPayParams();
        params.setOrderID(orderId);
        params.setPrice(6);
        worker.checkOrderResult(orderId.hashCode(), params.toJson(), 0);
        return worker;
    }

    @Test
    public void paidOrderGivesPaySuccessOnce() throws Exception {
        SERVER.markPaid("order-paid-1");
        check("order-paid-1");
        TestEnv.waitFor(() -> results.contains(10));
        // Twelve more virtual seconds, then exactly one query and one result, show that a paid
        // order is not checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        TestEnv.settle(300);
        assertEquals(1, queries("order-paid-1"));
        assertEquals(1, results.size());
    }

    @Test
    public void unpaidOrderIsAskedAgainThenLeft() throws Exception {
        check("order-unpaid-1");
        TestEnv.waitFor(() -> queries("order-unpaid-1") == 1);
        // Four rounds of six virtual seconds, 24 in all, produce only one retry. The unpaid order
        // is then left alone with no result reported.
        for (int i = 0; i < 4; i++) {
            TestEnv.settle(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        TestEnv.settle(300);
        assertEquals(2, queries("order-unpaid-1"));
        assertEquals(0, results.size());
    }
}
