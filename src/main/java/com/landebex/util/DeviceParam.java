/*
 * Static helpers read app, device, network, memory, CPU, storage and screen facts fresh on each
 * call. The /proc and /sys readers share readLine, which gives null when a file cannot be read.
 * Byte counts are printed through formatSize. Only getUUID keeps state, in a private preferences
 * file.
 */
package com.landebex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceParam {

    public static String getOs() {
        return "android";
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is an int widened to long, and 0 stands for a failed lookup.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any exception from the lookup gives null, so both version getters fall back to a default
     * instead of throwing.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected network that is not Wi-Fi, ethernet included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * ANDROID_ID, 没有时生成一个并保存
     */
    public static String getUUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback id is read only while ANDROID_ID is empty. Stored under uuid, it stays the
        // same across calls until app data is cleared. apply updates memory at once, so a repeat
        // call sees it before the disk write ends.
        SharedPreferences sp = context.getSharedPreferences("boom", Context.MODE_PRIVATE);
        id = sp.getString("uuid", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }

    public static String getMemoy() {
        String line = readLine("/proc/meminfo", "MemTotal");
        if (TextUtils.isEmpty(line)) {
            return "";
        }
        // MemTotal is given in kB. For example, "MemTotal: 3848212 kB" keeps the digits 3848212,
        // times 1024 gives bytes, and formatSize prints "3.67G".
        return formatSize(Long.parseLong(line.replaceAll("\\D+", "")) * 1024);
    }

    public static String getCpuHardWare() {
        String line = readLine("/proc/cpuinfo", "Hardware");
        if (TextUtils.isEmpty(line)) {
            line = readLine("/proc/cpuinfo", "model name");
        }
        // The text after the first colon is kept, so "Hardware : Qualcomm" gives "Qualcomm". The
        // model name line is tried when no Hardware line exists, and Build.HARDWARE covers an
        // unreadable file.
        return TextUtils.isEmpty(line) ? Build.HARDWARE : line.substring(line.indexOf(':') + 1).trim();
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuMaxFrequency() {
        // An empty prefix matches the file's first line, its single value in kHz. An unreadable
        // file gives "".
        String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
        return line == null ? "" : line.trim();
    }

    public static String getDiskSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return formatSize(statFs.getTotalBytes());
    }

    public static String getRemainDiskSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return formatSize(statFs.getAvailableBytes());
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first and follows the current orientation, for example 1080x2340 in
        // portrait.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String formatSize(long bytes) {
        // The value is divided by 1024 three times in float, so 64000000000 bytes prints as
        // "59.60G".
        return String.format("%.2fG", bytes / 1024f / 1024f / 1024f);
    }

    // 文件中以 prefix 开头的第一行
    private static String readLine(String path, String prefix) {
        try {
            // The finally closes the reader on every path, including the early return of a match.
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return null;
    }
}
