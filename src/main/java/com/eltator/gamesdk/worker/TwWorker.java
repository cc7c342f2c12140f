/*
 * Runs a background looper thread that re-queries the payment server for an order's result after a
 * failed payment. A caller schedules a check with checkOrderResult(int, String, long), using the
 * order id's hash as the message id; handleMessage counts attempts per id in a map touched only on
 * this thread and stops after two queries. Each query's success or error callback reports the
 * outcome to TWSDK and to the event and log reporters, and an error schedules the next check five
 * seconds later. The thread ignores quit requests, and nothing can be scheduled until its looper
 * has been prepared.
 */
package com.eltator.gamesdk.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.landebex.boom.Boom;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommenHttpResult;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.logreport.LogReportUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class TwWorker extends HandlerThread implements Handler.Callback {

    private final int MSG_REMOVE_COUNTER = 1;
    /**
     * Maximum queries per order id; a third scheduled check only clears the counter.
     */
    private final int LIMIT_CHECK_ORDER_TIME = 2;
    public static final long LIMIT_CHECK_ORDER_UNIT_TIME = 5000;
    /**
     * Attempts per order, keyed by the decimal string of the message id; read and written only
     * inside handleMessage, so it needs no locking.
     */
    private HashMap<String, AtomicInteger> checkCounter;
    private Handler worker;
    /**
     * Volatile because isStarted may be called from threads other than the one that started the
     * worker.
     */
    private volatile boolean started = false;

    public TwWorker(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        try {
            // A second start throws inside Thread.start; the exception is swallowed and started
            // keeps its earlier value.
            super.start();
            started = true;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean quit() {
        // Returns false without stopping the looper, so the worker cannot be shut down through
        // quit or quitSafely.
        return false;
    }

    @Override
    public boolean quitSafely() {
        return false;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        // Created on the worker thread once the looper exists; until then worker is null and
        // scheduling calls are silently dropped.
        if (worker == null) {
            worker = new Handler(getLooper(), this);
        }

        if (checkCounter == null) {
            checkCounter = new HashMap<>();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_REMOVE_COUNTER) {
            checkCounter.remove(String.valueOf(msg.arg1));
            return true;
        }

        // msg.what is the order id hash, msg.obj the pay params JSON
        if (msg.obj != null) {
            String key = String.valueOf(msg.what);
            String payParamsJson = msg.obj.toString();

            // First message for an id stores 1 and queries with count 1; the second increments to
            // 2 and queries with count 2; the third increments to 3, exceeds the limit and only
            // schedules the counter removal.
            AtomicInteger counter = checkCounter.get(key);

            if (counter == null) {
                checkCounter.put(key, new AtomicInteger(1));

                checkOrderResult(payParamsJson, 1);
            } else if (counter.incrementAndGet() > LIMIT_CHECK_ORDER_TIME) {
                removeCounter(msg.what);
            } else {
                checkOrderResult(payParamsJson, counter.get());
            }
        }

        return true;
    }

    /**
     * Schedules an order check, replacing any pending check with the same id.
     */
    public void checkOrderResult(int what, String payParamsJson, long delay) {
        if (worker != null) {
            // Dropping any pending check for this id keeps at most one check queued per order.
            worker.removeMessages(what);
            Message message = Message.obtain(worker);
            message.what = what;
            message.obj = payParamsJson;

            worker.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Removal goes through a message so the map is changed on the worker thread even when called
     * from an HTTP callback; pending checks for the id are cancelled first.
     */
    private void removeCounter(int key) {
        if (worker != null) {
            worker.removeMessages(key);
            Message message = Message.obtain(worker);
            message.what = MSG_REMOVE_COUNTER;
            message.arg1 = key;
            message.sendToTarget();
        }
    }


    private void checkOrderResult(String payParamsJson, int count) {
        JSONObject payJson = null;
        try {
             payJson = new JSONObject(payParamsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unparseable JSON ends the chain: no query is sent and no further check is scheduled for
        // this order.
        if(payJson == null) {
            return;
        }

        final TWPayParams twPayParams = new TWPayParams().fromJson(payJson);
        final String paymentChannel = payJson.optString("paymentChannel");

        // Logs count + 1, so the first query appears as attempt two.
        Log.i("eltator", "第" + (count + 1) + " 次失败查询, " + "订单id: " + twPayParams.getOrderID());

        long time = System.currentTimeMillis();

        // The request sign is the MD5 of app key plus current millis, and flag is an MD5 of an MD5
        // over the same time and the query key, so all of them must share the timestamp sent as
        // the time field.
        String sign = MD5.getMD5String(TwBaseInfo.gAppKey + time);
        String key = "YOUR_PAY_QUERY_KEY";
        String urlAppKey = MD5.getMD5String(time + key);
        String flag = MD5.getMD5String(urlAppKey + key);
        TwHttpUtils.getInstance().post()
                .url(BaseService.ORDER_RESULT_CHECK)
                .addDo("Payquery")
                .overWriteSign(sign)
                .overWriteTime("" + time)
                .addParams("orderid", twPayParams.getOrderID())
                .addParams("flag", flag)
                .addParams("key", key)
                .build()
                .execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onNext(final CommenHttpResult t) {
                            // Any successful response counts as paid: on the main thread the
                            // server message is toasted, code 10 is reported and the checkout is
                            // recorded as successful.
                            TWSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toastShow(TWSDK.getInstance().getApplication(), t.getMsg());
                                    TWSDK.getInstance().onResult(10, "pay success");
                                    setCheckout(twPayParams, paymentChannel, true);
                                }
                            });
                            // Stops further checks; this only matches if the scheduler used the
                            // order id's hash as the message id.
                            removeCounter(twPayParams.getOrderID().hashCode());
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        TWSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first failed query toasts and only the second records a
                                // failed checkout, so each happens once per order.
                                if (count == 1)
                                    ToastUtils.toastShow(TWSDK.getInstance().getApplication(), "支付失败");
                                else if (count == LIMIT_CHECK_ORDER_TIME) {
                                    setCheckout(twPayParams, paymentChannel, false);
                                }
                            }
                        });
                        // Always reschedules; the next handleMessage call decides whether the
                        // limit stops it.
                        checkOrderResult(twPayParams.getOrderID().hashCode(), payParamsJson, LIMIT_CHECK_ORDER_UNIT_TIME);

                    }
                });
    }

    /**
     * Records the pay params with the outcome as a "pay" event in Boom and sends the same outcome
     * to the pay log reporter.
     */
    private void setCheckout(final TWPayParams params, String paymentChannel, boolean status) {
        Boom.put("pay", "boom_message", params.toJson())
                .status(status).endEvent();

        LogReportUtils.getDefault().onPayReport(params, paymentChannel, status);

        Log.i("eltator", "setCheckout is " + status);
    }
}
