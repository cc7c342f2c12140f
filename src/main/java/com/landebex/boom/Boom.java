/*
 * Keeps one instance that collects named log events, fetches a server tag for them, uploads
 * finished events and periodically prunes them. init builds the instance. Its constructor requests
 * the tag, starts a repeating timer and resends events cached on disk. put and the endEvent
 * overloads then look up or create a BoomEvent in a shared concurrent map keyed by event name. The
 * status field controls behaviour: 2 while the tag request is pending, 1 once a non-empty tag
 * arrives, and 0 when the tag is missing or the response code is non-zero. release writes ended
 * but unuploaded events to a cache file, which the next init's retryOldEvent reads back.
 */
package com.landebex.boom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.landebex.util.DeviceParam;
import com.landebex.util.FileUtils;
import com.landebex.util.Logger;
import com.landebex.util.MilitaryBox;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * @description
 * 事件生命周期控制
 * 日志上报,定时器控制,不必每次都启动线程进行上报
 */

public class Boom {
    @SuppressLint("StaticFieldLeak")
    private volatile static Boom boom;
    /**
     * Number of caller stack frames recorded per put. It is read only when an event is created, so
     * a change affects later events only.
     */
    private static int stackOfferSet = 1;
    private String boomTag = "";
    private int retry = 3;
    private int retryCount = 0;
    /**
     * Subdirectory of the app files directory that holds the cached event files.
     */
    private String cacheDir = "boom";
    /***操作状态 0：关闭，1:已获取tag，2:正在初始化**/
    private int status = 2;

    private Context context;
    private ExecutorService executorService;
    private ExecutorService timerService;
    private BoomRequest boomRequest;
    /**
     * Maps an event name to its current BoomEvent. Caller threads, the timer thread and the tag
     * callback all share it.
     */
    private volatile Map<String, BoomEvent> events;

    private Boom(Context context, BoomRequest boomRequest) {
        this.context = context;
        this.boomRequest = boomRequest;
        events = new ConcurrentHashMap<>();
        // 创建线程池
        executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        timerService = Executors.newSingleThreadScheduledExecutor();
        // The tag request goes out before the timer starts. While status is still 2, the timer and
        // removeEndEvent do nothing.
        getBoomTag();
        openTimer();
        retryOldEvent();
    }

    /** @param context App context
     * @param boomRequest Custom network request callback
     */
    public static void init(Context context, BoomRequest boomRequest) {
        // This check runs before the singleton test, so a null request always throws, even on a
        // repeat call.
        if (boomRequest == null) {
            throw new NullPointerException("BoomRequest cannot be null");
        }
        // Uses double-checked locking on the volatile field. A second call only logs a warning and
        // keeps the first context and request.
        if (boom == null) {
            synchronized (Boom.class) {
                if (boom == null) {
                    boom = new Boom(context, boomRequest);
                } else {
                    Logger.w("repeat  initialization");
                }
            }
        } else {
            Logger.w("repeat  initialization");
        }
    }

    /**
     * Sends the device details to the check endpoint. A code-0 response whose data object has a
     * non-empty "flag" sets status 1 and stamps that tag on every event already in the map,
     * because those events were created with an empty tag. Every other response shape sets status
     * 0.
     */
    private void getBoomTag() {
        try {
            JSONObject devicePhysicalJson = devicePhysical(context);
            boomRequest.onRequest("https://api.logserver.example", "/api/log/check", devicePhysicalJson, new BoomRequest.BoomRequestCallBack() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                Logger.i(data.toString());
                                boomTag = data.optString("flag");
                                if (TextUtils.isEmpty(boomTag)) {
                                    status = 0;
                                } else {
                                    status = 1;
                                    for (String key : events.keySet()) {
                                        BoomEvent boomEvent = events.get(key);
                                        if (boomEvent != null) {
                                            boomEvent.boomTag(boomTag);
                                        }
                                    }
                                }
                            } else {
                                status = 0;
                            }
                        } else {
                            status = 0;
                        }
                    } else {
                        status = 0;
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // Requests again while retryCount is below retry. If every attempt fails,
                    // onResponse never runs and status stays 2.
                    if (retryCount < retry) {
                        getBoomTag();
                        retryCount++;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds each JSON object in every cache file as a BoomEvent and ends it to start an upload.
     * The file is then deleted whether or not the uploads succeed. Rebuilt events are not added to
     * the events map. Without network nothing is read, so the files wait for a later init.
     */
    private void retryOldEvent() {
        if (!MilitaryBox.isNetWorkAvailable(context)) {
            return;
        }
        try {
            File directory = new File(context.getFilesDir(), cacheDir);
            if (FileUtils.isFolderExists(directory.getAbsolutePath())) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile() && !isExpire(file)) {
                            BoomEvent boomEvent;
                            String data = FileUtils.readFileContent(file.getAbsolutePath());
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject != null) {
                                    boomEvent = new BoomEvent(executorService, boomRequest, jsonObject);
                                    boomEvent.endEvent();
                                }
                            }
                            file.delete();
                        } else {
                            // Entries that are not files, and files older than a day, are deleted
                            // unread.
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes true only after a full 24 hours, because integer division truncates at each step.
     * For example, 23h59m gives 23 hours, and 23/24 = 0, so the file is not expired.
     */
    private boolean isExpire(File file) {
        long difference = System.currentTimeMillis() - file.lastModified();
        long seconds = difference / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        return hours / 24 > 0;
    }

    protected JSONObject devicePhysical(Context ctx) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("os", DeviceParam.getOs());
        String appVersionName = DeviceParam.getAppVersionName(ctx);
        json.put("version", appVersionName);
        // "version" and "app_version" carry the same value.
        json.put("app_version", appVersionName);
        json.put("app_version_code", DeviceParam.getAppVersionCode(ctx));
        json.put("device_brand", DeviceParam.getDeviceBrand());
        json.put("model", DeviceParam.getDeviceModel());
        json.put("system_version", DeviceParam.getSystemVersion());
        json.put("mnos", DeviceParam.getNetWorkType(ctx));
        json.put("uuid", DeviceParam.getUUID(ctx));
        json.put("memory", DeviceParam.getMemoy());
        json.put("cpu_name", DeviceParam.getCpuHardWare());
        json.put("cpu_count", String.valueOf(DeviceParam.getCpuCount()));
        json.put("cpu_max_frequency", DeviceParam.getCpuMaxFrequency());
        json.put("disk_size", DeviceParam.getDiskSize());
        json.put("remain_disk_size", DeviceParam.getRemainDiskSize());
        json.put("resolution", DeviceParam.getResolution(ctx));
        return json;
    }

    private void openTimer() {
        ScheduledExecutorService timer = (ScheduledExecutorService) timerService;
        // Runs first 30 seconds after construction and then every 60 seconds. Status 0 shuts the
        // timer down for good. Status 1 prunes uploaded events and resends failed ones.
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (status == 0 && timerService != null) {
                    // 关闭定时器
                    timerService.shutdownNow();
                }
                if (status == 1) {
                    removeEndEvent();
                }
            }
        }, 30, 60, TimeUnit.SECONDS);
    }

    /**创建log
     *
     * @param event 事件
     * @param key   不固定事件, 请使用BoomCode.Invariable 下的EVENT 、STATUS 、MESSAGE
     * @param value key 对应的 Value
     * @return BoomEvent
     */
    public static BoomEvent put(String event, String key, Object value) {
        // When status is 0, the key and value are dropped and an empty key is put under the fixed
        // "status.close" event. BoomEvent.put rejects the empty key, so that event only gains a
        // stack record.
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        if (boom.status == 0) {
            return realPut("status.close", "", "");
        } else {
            return realPut(event, key, value);
        }
    }

    private static BoomEvent realPut(String event, String key, Object value) {
        BoomEvent boomEvent = boom.findOrCreate(event);
        if (boomEvent != null) {
            boomEvent.put(key, value);
        }
        return boomEvent;
    }

    private BoomEvent find(String event) {
        if (boom.events.containsKey(event)) {
            return boom.events.get(event);
        }
        return null;
    }

    /**
     * Returns the live event for a name. Once that event has ended and uploaded, it is replaced by
     * a fresh one, so a reused name starts a new event. A new event takes the current tag, which
     * is empty if the tag has not arrived yet. Its name is set through put, which also adds a
     * stack record.
     */
    private BoomEvent findOrCreate(String event) {
        BoomEvent boomEvent = find(event);
        if (boomEvent != null && boomEvent.isEnd() && boomEvent.isSuccessUpload()) {
            boom.events.remove(event);
            return findOrCreate(event);
        } else if (boomEvent == null) {
            BoomEvent createBoomEvent = new BoomEvent(boom.executorService, boom.boomRequest).stackWrap(Boom.stackOfferSet);
            createBoomEvent.put(BoomCode.Invariable.EVENT, event).boomTag(boom.boomTag);
            boom.events.put(event, createBoomEvent);
            return createBoomEvent;
        }
        return boomEvent;
    }

    /**End 事件的实例,并将内容上传到服务器
     *
     * @param event String
     */
    public static void endEvent(String event) {
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        // An unknown name creates a new event here. That event then fails the status check in
        // BoomEvent.endEvent unless a status was put earlier.
        BoomEvent boomEvent = boom.findOrCreate(event);
        if (boomEvent == null || boomEvent.isSuccessUpload()) {
            Logger.w("the event is  null or end :" + event);
        } else {
            boomEvent.endEvent();
        }
    }

    /**End 事件的实例,并将内容上传到服务器
     *
     * @param event   String
     * @param success boolean
     **/
    public static void endEvent(String event, boolean success) {
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        BoomEvent boomEvent = boom.findOrCreate(event);
        if (boomEvent == null || boomEvent.isSuccessUpload()) {
            Logger.w("the event is  null or end :" + event);
        } else {
            // status(false) sets 201, so the event also needs a message, or it will not pass
            // validation.
            boomEvent.status(success).endEvent();
        }
    }

    /**End 事件的实例,并将内容上传到服务器
     *
     * @param event   String
     * @param success boolean
     * @param msg     BoomCode.Invariable.MESSAGE
     **/
    public static void endEvent(String event, boolean success, String msg) {
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        BoomEvent boomEvent = boom.findOrCreate(event);
        if (boomEvent == null || boomEvent.isSuccessUpload()) {
            Logger.w("the event is  null or end :" + event);
        } else {
            boomEvent.status(success).message(msg).endEvent();
        }
        // 删除End的事件
        removeEndEvent();
    }

    // 删除End的事件
    private static synchronized void removeEndEvent() {
        if (boom != null && (boom.status == 2 || boom.status == 0)) {
            return;
        }
        if (boom == null) {
            throw new NullPointerException("please invoke init method");
        }
        Iterator<Map.Entry<String, BoomEvent>> iterator = boom.events.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BoomEvent> entry = iterator.next();
            BoomEvent boomEvent = entry.getValue();
            if (boomEvent != null && boomEvent.isEnd() && boomEvent.isSuccessUpload()) {
                // 移除结束的事件
                iterator.remove();
            }
            if (boomEvent != null && boomEvent.isEnd() && !boomEvent.isSuccessUpload()) {
                boomEvent.endEvent();
            }
        }
    }

    /**Debug模式
     *
     */
    public static void debug() {
        Logger.DEBUG = true;
    }

    /**value 堆栈内容,不大于10 ,默认1
     *
     * @param value int
     */
    public static void stackOfferSet(int value) {
        // Not clamped here. stackWrap caps it at 10 when an event is created, and 0 or less turns
        // stack recording off.
        Boom.stackOfferSet = value;
    }

    /**释放  BoomEvent
     * 已end 但未上传成功的 BoomEvent,会被写入缓存文件,下次初始化时重新上传
     */
    public static void release() {
        // Requires init to have run first. Saves every ended event that has not uploaded,
        // including events still uploading, as one JSON array. The file is named by the current
        // Unix time in seconds and is written even when the array is empty. shutdownNow on both
        // executors can stop uploads still queued or running. Clearing the instance lets init run
        // again.
        JSONArray jsonArray = new JSONArray();
        for (String eventKey : boom.events.keySet()) {
            BoomEvent boomEvent = boom.events.get(eventKey);
            if (boomEvent != null && boomEvent.isEnd() && !boomEvent.isSuccessUpload()) {
                jsonArray.put(boomEvent.toJson());
            }
        }
        File directory = new File(boom.context.getFilesDir(), boom.cacheDir);
        FileUtils.checkFilePath(directory, true);
        File cacheFile = new File(directory, String.valueOf(System.currentTimeMillis() / 1000));
        FileUtils.checkFilePath(cacheFile, false);
        FileUtils.writeData(cacheFile.getAbsolutePath(), jsonArray.toString());
        // 释放
        boom.timerService.shutdownNow();
        boom.executorService.shutdownNow();
        boom.context = null;
        boom = null;
    }

}
