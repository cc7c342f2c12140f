/*
 * Singleton that forwards a payment to TwControlCenter, which opens the pay dialog on TWSDK's
 * stored context.
 */
package com.eltator.game.sdk.plugin;

import android.app.Activity;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.TwControlCenter;

/**
 * 渠道 SDK 的支付接口. 此版本没有渠道 SDK, 走本 SDK 的支付
 */
public class EltatorPay {

    private static final EltatorPay sPay = new EltatorPay();

    public static EltatorPay getInstance() {
        return sPay;
    }

    public void pay(TWPayParams params) {
        // TWSDK.init must have run first, because the pay dialog is shown through this context's
        // fragment manager.
        TwControlCenter.getInstance().pay((Activity) TWSDK.getInstance().getContext(), params);
    }
}
