/*
 * Collects hardware figures for reports, mostly by delegating to DeviceParam. Each method taking a
 * Context returns an empty string when it is null.
 */
package com.eltator.gamesdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.landebex.util.DeviceParam;

public class MobileInfoUtil {

    public static String getRamTotalMemory() {
        return DeviceParam.getMemoy();
    }

    public static String getRamAvailableMemory(Context context) {
        if (context == null) {
            return "";
        }
        // getMemoryInfo fills availMem with the system's available RAM in bytes.
        // DeviceParam.formatSize then turns that number into the returned string.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return DeviceParam.formatSize(info.availMem);
    }

    public static String getCpuHardWare() {
        return DeviceParam.getCpuHardWare();
    }

    public static String getCpuMaxFrep() {
        return DeviceParam.getCpuMaxFrequency();
    }

    public static int getCpuCores() {
        return DeviceParam.getCpuCount();
    }

    public static String getRomTotalMemory() {
        return DeviceParam.getDiskSize();
    }

    public static String getRomAvailableMemory() {
        return DeviceParam.getRemainDiskSize();
    }

    public static String getScreenResolution(Context context) {
        return context == null ? "" : DeviceParam.getResolution(context);
    }
}
