/*
 * Static helpers for channel ids from meta-data, installed-package checks, the app version through
 * DeviceParam, and SIM readiness. The three id getters share getMetaData, which returns "" for an
 * absent key or any lookup error, so they never return null.
 */
package com.eltator.gamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.landebex.util.DeviceParam;

public class CommonFunctionUtils {

    // 渠道的站点id, 来自 meta-data ELTATOR_SITEID
    public static String getSiteId(Context context) {
        return getMetaData(context, "ELTATOR_SITEID");
    }

    // 渠道的代理id, 来自 meta-data ELTATOR_AGENTID
    public static String getAgentId(Context context) {
        return getMetaData(context, "ELTATOR_AGENTID");
    }

    // 渠道的公司id, 来自 meta-data ELTATOR_CORPSID
    public static String getCorpsId(Context context) {
        return getMetaData(context, "ELTATOR_CORPSID");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 make this a presence check only; NameNotFoundException means the package is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        // A null context gives "" without calling DeviceParam.
        return context == null ? "" : DeviceParam.getAppVersionName(context);
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static long getVersionCode(Context context) {
        // A null context gives 0.
        return context == null ? 0 : DeviceParam.getAppVersionCode(context);
    }

    // SIM 卡是否可用
    public static boolean readSIMCard(Activity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states return false, as does a
        // missing TelephonyManager.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Numeric meta-data comes back as its text; for example, an integer 1001 becomes
            // "1001".
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
