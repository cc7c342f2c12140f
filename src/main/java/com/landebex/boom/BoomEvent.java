/*
 * Represents one log event. Chained put calls add key-value data and a stack record, then endEvent
 * validates the event and uploads its JSON on a shared executor. Keys named in BoomCode.Invariable
 * go to the name, status and message fields, and any other key goes into the data object.
 * uploadStatus moves from 0 to 1 when an upload starts and to 2 on a code-0 reply. It falls back
 * to 0 after failed retries, so a later endEvent can send again. The second constructor rebuilds
 * an event from the JSON that toJson produces.
 */
package com.landebex.boom;

import android.text.TextUtils;

import com.landebex.boom.BoomCode.Invariable;
import com.landebex.boom.BoomCode.Status;
import com.landebex.util.Logger;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * log事件的生命周期控制.
 * 参数的检查.
 * 异常处理
 *
 */

public class BoomEvent {

    private static final String TAG = "BoomEvent";
    private ExecutorService executorService;
    private BoomRequest boomRequest;
    /**
     * Set once the event passes validation in endEvent. From then on, put ignores new data.
     */
    private boolean isEnd;

    private String event;
    private JSONObject data;
    private JSONArray stacks;
    /**
     * Stays 0 until 200 or 201 is put, and validator refuses to end the event while it is 0.
     */
    private int status;
    private String message = null;

    private String boomTag;
    private long createTime;
    private long endTime;

    /**
     * 上传状态 0 未上传，1 正在上传， 2 上传成功
     */
    private volatile int uploadStatus = 0;

    private int retry = 3;
    private int retryCount = 0;


    /**堆栈层数
     *
     */
    private int offerSet;

    public BoomEvent(ExecutorService executorService, BoomRequest boomRequest) {
        this.data = new JSONObject();
        this.stacks = new JSONArray();
        this.executorService = executorService;
        this.boomRequest = boomRequest;
        createTime = System.currentTimeMillis();
    }

    /**
     * Reads the keys that toJson writes. Missing numbers become 0 and missing strings become
     * empty. The stack array comes from inside data, where toJson nests it. isEnd starts false and
     * uploadStatus starts at 0, so endEvent validates and uploads again.
     */
    public BoomEvent(ExecutorService executorService, BoomRequest boomRequest, JSONObject info) {
        this.executorService = executorService;
        this.boomRequest = boomRequest;
        createTime = info.optLong("create_time");
        endTime = info.optLong("end_time");
        data = info.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        stacks = data.optJSONArray("stack");
        if (stacks == null) {
            stacks = new JSONArray();
        }
        boomTag = info.optString("flag");
        event = info.optString(Invariable.EVENT);
        message = info.optString(Invariable.MESSAGE);
        status = info.optInt(Invariable.STATUS);
    }

    /**记录键值对数据
     *
     * @param key   不固定事件, 请使用BoomCode.Invariable 下的EVENT 、STATUS 、MESSAGE
     * @param value key 对应的 Value
     * @return BoomEvent
     */
    public BoomEvent put(String key, Object value) {
        if (isEnd()) {
            Logger.w(TAG, "This operation is disabled, because this event has ended and wait for the upload server");
            return this;
        }
        // 事件添加堆栈信息
        addStackRecord();
        // The stack record is added before this check, so a call with an empty key or a null value
        // still adds a stack entry.
        if (!TextUtils.isEmpty(key) && value != null) {
            Logger.i(event + "," + key + "," + value);
            try {
                switch (key) {
                    case Invariable.STATUS:
                        // The value is parsed from its string form, so 200 and "200" both work. A
                        // non-numeric value throws, is caught below, and leaves status unchanged.
                        int status = Integer.parseInt(String.valueOf(value));
                        if (status == Status.SUCCESS || status == Status.FAIL) {
                            this.status = status;
                        } else {
                            Logger.e(TAG, "status cannot be " + status + " ,option: success - 100 ,fail - 101");
                        }
                        break;
                    case Invariable.EVENT:
                        this.event = value.toString();
                        break;
                    case Invariable.MESSAGE:
                        this.message = value.toString();
                        break;
                    default:
                        data.put(key, value);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(TAG, "key and value cannot be null");
        }
        return this;
    }

    /**boom tag 标识
     *
     * @param boomTag String
     * @return BoomEvent
     */
    public BoomEvent boomTag(String boomTag) {
        this.boomTag = boomTag;
        return this;
    }

    /**接口状态
     *
     * @param success boolean
     * @return BoomEvent
     */
    public BoomEvent status(boolean success) {
        // Goes through put, so it is ignored once the event has ended, and it adds a stack record.
        put(BoomCode.Invariable.STATUS, success ? BoomCode.Status.SUCCESS : BoomCode.Status.FAIL);
        return this;
    }

    /**接口提示信息
     *
     * @param message String
     * @return BoomEvent
     */
    public BoomEvent message(String message) {
        put(BoomCode.Invariable.MESSAGE, message);
        return this;
    }

    /**结束事件
     *
     */
    public synchronized void endEvent() {
        // Returns while an upload is running or done, so a second call cannot start a parallel
        // upload.
        if (uploadStatus == 2 || uploadStatus == 1) {
            return;
        }

        Logger.i(toString());

        // isEnd and endTime are set before the tag check. An event ended without a tag therefore
        // no longer accepts put and stays at upload state 0 until removeEndEvent calls endEvent
        // again.
        if (validator()) {
            isEnd = true;
            endTime = System.currentTimeMillis();

            if (boomRequest == null) {
                throw new NullPointerException("BoomRequest cannot be null");
            }
            if (TextUtils.isEmpty(boomTag)) {
                Logger.e(TAG, "boomTag  cannot be empty ");
                return;
            }
            // 设置正在上传状态
            uploadStatus = 1;
            performUpload();
        } else {
            Logger.e(TAG, " Event:" + event + "  of Parameter check failed, please make sure the parameters are valid and complete, and then try again");
        }
    }

    /**
     * Submits one report request to the pool. The JSON is built when the task runs, not when it is
     * submitted. A null reply, a missing or non-zero code, or onError leads to retry.
     */
    private synchronized void performUpload() {
        if (isSuccessUpload()) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                boomRequest.onRequest("https://api.logserver.example", "/api/log/report", toJson(), new BoomRequest.BoomRequestCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            if (jsonObject.has("code") && jsonObject.optInt("code") == 0) {
                                uploadStatus = 2;
                                Logger.i("onRequest", jsonObject.toString());
                            } else {
                                retry();
                            }
                        } else {
                            retry();
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        retry();
                        Logger.i(code + "," + msg);
                    }
                });
            }
        });
    }

    /**
     * Resubmits while retryCount is below retry. At the limit, the upload state and the count both
     * reset to 0, so a later endEvent can start a fresh round.
     */
    private void retry() {
        if (retryCount < retry) {
            performUpload();
            retryCount++;
        } else {
            uploadStatus =  0;
            retryCount = 0;
        }
    }

    /**是否结束
     *
     * @return boolean
     */
    public boolean isEnd() {
        return isEnd;
    }

    /**上传是否成功
     *
     * @return boolean
     */
    public boolean isSuccessUpload() {
        return uploadStatus == 2;
    }

    /**value  堆栈内容,不大于10 ,默认1
     *
     * @param offerSet int
     * @return BoomEvent
     */
    public BoomEvent stackWrap(int offerSet) {
        // Values of 10 or more are capped, so 15 becomes 10. Values of 0 or less are kept and turn
        // stack recording off.
        this.offerSet = offerSet;
        if (this.offerSet >= 10) {
            this.offerSet = 10;
            Logger.i("max offerSet is 10,so has modified to 10");
        }
        return this;
    }

    /**
     * Walks the current thread's stack from index 2. Collection starts at the first frame in this
     * class's own package. Frames still inside that package are skipped, and the nearest offerSet
     * frames outside it are joined with commas, innermost first. For example, with offerSet 2 the
     * entry reads "callerFrame,nextFrame". Each call appends one entry, which is empty if no frame
     * qualifies.
     */
    private void addStackRecord() {
        if (offerSet <= 0) {
            return;
        }

        StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        int entry = 0;

        boolean start = false;
        for (int i = 2; i < stackTrace.length; i++) {
            StackTraceElement stackTraceElement = stackTrace[i];
            if (entry >= stackTrace.length) {
                break;
            }
            if (stackTraceElement != null) {
                if (stackTraceElement.getClassName() != null) {
                    if (stackTraceElement.getClassName().toLowerCase().startsWith("com.landebex.boom")) {
                        start = true;
                    }
                    if (start) {
                        if (!stackTraceElement.getClassName().toLowerCase().startsWith("com.landebex.boom.")) {
                            if (entry < offerSet) {
                                stringBuilder.append(stackTraceElement);
                                entry++;
                                if (entry < offerSet) {
                                    stringBuilder.append(",");
                                }
                            }
                        }
                    }
                }
            }
        }
        stacks.put(stringBuilder);
    }

    /**
     * Checks in this order: the status must be 200 or 201, a 201 status needs a non-empty message,
     * and the event name must be non-empty. The first failure is logged and returns false.
     */
    private boolean validator() {
        if (status != Status.SUCCESS && status != Status.FAIL) {
            Logger.e(TAG, "status cannot be " + status + ",option: success - BoomCode.Status.SUCCESS ,fail - BoomCode.Status.FAIL");
            return false;
        }

        if (status == Status.FAIL && TextUtils.isEmpty(message)) {
            Logger.e(TAG, "message  cannot be null when status is " + "BoomCode.Status.FAIL ,please use BoomCode.Invariable.MESSAGE to config ");
            return false;
        }

        if (TextUtils.isEmpty(event)) {
            Logger.e(TAG, "event cnnot be null");
            return false;
        }
        return true;
    }

    /**Boom events  data格式
     *
     * @return String
     */
    @Override
    public String toString() {
        return toJson().toString();
    }

    /**Boom events data 的JSONObject 格式
     *
     * @return JSONObject
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Stores the stack array under "stack" in data on every call, including toString. It
            // therefore travels in both reports and cache files, and it overwrites a caller key
            // named "stack".
            data.put("stack", stacks);

            jsonObject.put(Invariable.STATUS, status);
            // A null message is written as an empty string.
            jsonObject.put(Invariable.MESSAGE, TextUtils.isEmpty(message) ? "" : message);
            jsonObject.put(Invariable.EVENT, event);

            jsonObject.put("create_time", createTime);
            jsonObject.put("end_time", endTime);
            jsonObject.put("flag", boomTag);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
