/*
 * Keeps at most one loading ProgressDialog in a static field. Showing always dismisses the
 * previous dialog first, and nothing is shown unless the context is an Activity that is not
 * finishing.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载框
 */
public class TwLoadingDialog {

    private static ProgressDialog sDialog;

    public static void showDialogForLoading(Context context, String msg, boolean cancelable) {
        cancelDialogForLoading();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(msg);
        sDialog.setCancelable(cancelable);
        sDialog.show();
    }

    public static void cancelDialogForLoading() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sDialog = null;
        }
    }
}
