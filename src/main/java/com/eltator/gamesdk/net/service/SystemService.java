/*
 * Sends error and info log lines to SDKERRORLOG_URL without waiting. The form is built on the
 * caller's thread, the POST runs on the shared EXECUTOR, and any failure is only logged.
 * getInstance returns one static instance.
 */
package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误和信息上报, 在工作线程发出, 不关心结果
 */
public class SystemService extends BaseService {

    private static final SystemService sSystemService = new SystemService();

    public static SystemService getInstance() {
        return sSystemService;
    }

    /**
     * The type is passed through unchanged here. upErrorToServerThread fixes it to "1" and
     * upInfoToServerThread fixes it to "2".
     */
    public void asyncErrorUpInfoData(String tag, String info, String type) {
        upload(tag, info, type);
    }

    public void upErrorToServerThread(String tag, String msg) {
        upload(tag, msg, "1");
    }

    public void upInfoToServerThread(String tag, String msg) {
        upload(tag, msg, "2");
    }

    private void upload(String tag, String msg, String type) {
        String time = String.valueOf(System.currentTimeMillis());
        final Map<String, String> params = new HashMap<>();
        params.put("appid", TwBaseInfo.gAppId);
        params.put("tag", tag);
        params.put("msg", msg);
        params.put("type", type);
        params.put("time", time);
        params.put("sign", MD5.getMD5String(TwBaseInfo.gAppKey + time));
        // url is a final local and params is final so the Runnable below can capture them.
        final String url = SDKERRORLOG_URL;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request(url, encodeForm(params), "application/x-www-form-urlencoded");
                } catch (Exception e) {
                    com.eltator.gamesdk.log.Log.e("SystemService upload fail: " + e.getMessage());
                }
            }
        });
    }
}
