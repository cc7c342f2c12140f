/*
 * Stand-in for the UnionPay SDK (billing, not served): it starts no payment.
 */
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }
}
