/*
 * Creates a server order for a payment. getOrder posts the user name and TWPayParams fields to
 * BaseService.ORDER_URL with a progress dialog on the activity, parses the reply into TWOrder, and
 * passes success or failure to an OrderCallback. The user name comes from TWSDK, so "" is sent
 * when nobody is logged in.
 */
package com.eltator.game.sdk.order;

import android.app.Activity;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;

/**
 * 向服务器下单
 */
public class TWOrderUtils {

    private static final TWOrderUtils sOrderUtils = new TWOrderUtils();

    public static TWOrderUtils getdefault() {
        return sOrderUtils;
    }

    public void getOrder(Activity activity, TWPayParams params, final OrderCallback callback) {
        // The price is sent as the double's text, so 6 becomes "6.0"; the params' orderID and
        // extension are not sent.
        TwHttpUtils.getInstance().post()
                .url(BaseService.ORDER_URL)
                .addParams("uname", TWSDK.getInstance().getUser() == null ? "" : TWSDK.getInstance().getUser().getUsername())
                .addParams("paymoney", "" + params.getPrice())
                .addParams("serverid", params.getServerId())
                .addParams("servername", params.getServerName())
                .addParams("rolename", params.getRoleName())
                .addParams("productdesc", params.getProductDesc())
                .isShowprogressDia(true, activity)
                .build()
                .execute(new Callback<TWOrder>(TWOrder.class) {
                    @Override
                    protected void onNext(TWOrder order) {
                        // The extension handed to the callback is the reply's top-level field, not
                        // the one in TWPayParams.
                        callback.getOrderSuccess(order, order.getExtension());
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // Passes on the code and message from the HTTP callback's onError
                        // unchanged.
                        callback.getOrderFail(code, msg);
                    }
                });
    }

    public interface OrderCallback {
        void getOrderSuccess(TWOrder order, String extension);

        void getOrderFail(int code, String msg);
    }
}
