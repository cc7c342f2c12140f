/*
 * Shows short or long toasts through one shared helper. The helper silently skips a null context
 * and a null or empty message.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static void toastShow(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toastLongShow(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Any Context works here, since only its application context is handed to makeText.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
