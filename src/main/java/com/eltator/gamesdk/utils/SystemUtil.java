/*
 * Returns the device brand, model, OS version and network type, each read from DeviceParam. Only
 * getNetwordType takes a Context, and it returns an empty string when that is null.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

import com.landebex.util.DeviceParam;

public class SystemUtil {

    public static String getDeviceBrand() {
        return DeviceParam.getDeviceBrand();
    }

    public static String getSystemModel() {
        return DeviceParam.getDeviceModel();
    }

    public static String getSystemVersion() {
        return DeviceParam.getSystemVersion();
    }

    public static String getNetwordType(Context context) {
        return context == null ? "" : DeviceParam.getNetWorkType(context);
    }
}
