/*
 * Stand-in for the MSA OAID provider SDK (a device service, not served): it reports no ids, as a phone without a
 * provider would, and returns an error code.
 */
package com.bun.miitmdid;

import android.content.Context;

public class MdidSdkHelper {

    // the device does not support OAID
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IdListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    public interface IdListener {
        void onIds(String oaid, String vaid, String aaid);
    }
}
