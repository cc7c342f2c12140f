/*
 * Thin wrappers over DeviceParam and MilitaryBox. Only getDeviceParams guards against a null
 * context, returning an empty string.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;

import com.landebex.util.DeviceParam;
import com.landebex.util.MilitaryBox;

public class Util {

    // 设备唯一标识
    public static String getDeviceParams(Context context) {
        return context == null ? "" : DeviceParam.getUUID(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return MilitaryBox.isNetWorkAvailable(context);
    }
}
