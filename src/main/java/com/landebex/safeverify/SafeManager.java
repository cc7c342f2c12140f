/*
 * Builds one JSON report of Build fields plus three boolean checks: emulator traits, a foreign
 * data directory, and known su binaries. The report is rebuilt on every call. env hands it to the
 * callback synchronously.
 */
package com.landebex.safeverify;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 设备环境报告: 品牌、型号、指纹、模拟器特征、虚拟环境、root
 */
public class SafeManager {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public static void env(Context context, CallBack callBack) {
        // The callback runs on the caller's thread before env returns.
        callBack.onComplete(report(context));
    }

    public static JSONObject report(Context context) {
        JSONObject report = new JSONObject();
        try {
            report.put("brand", Build.BRAND);
            report.put("model", Build.MODEL);
            report.put("fingerprint", Build.FINGERPRINT);
            report.put("hardware", Build.HARDWARE);
            String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase();
            report.put("emulator", fingerprint.contains("generic") || fingerprint.contains("emulator")
                    || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK") || Build.HARDWARE.contains("goldfish")
                    || Build.HARDWARE.contains("ranchu"));
            // 应用的数据目录不在本应用名下时, 运行在多开/虚拟环境中
            String dataDir = context.getApplicationInfo().dataDir;
            // A null data directory counts as not virtual.
            report.put("virtual", dataDir != null && !dataDir.endsWith(context.getPackageName()));
            boolean root = false;
            for (String path : SU_PATHS) {
                // The `|=` makes a single existing path enough to mark the device rooted.
                root |= new File(path).exists();
            }
            report.put("root", root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return report;
    }

    public interface CallBack {
        void onComplete(JSONObject report);
    }
}
