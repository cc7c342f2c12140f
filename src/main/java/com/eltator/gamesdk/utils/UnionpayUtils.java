/*
 * Hands a transaction number and a mode to UPPayAssistEx.startPay, passing null for the two middle
 * arguments.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

public class UnionpayUtils {

    /**
     * @param mode "00" 正式环境
     */
    public static void pay(Activity activity, String tn, String mode) {
        UPPayAssistEx.startPay(activity, null, null, tn, mode);
    }
}
