/*
 * Order reply built on BaseData; the order id sits in a nested data object, and extension is a
 * top-level string beside it.
 */
package com.eltator.game.sdk.order;

import com.eltator.gamesdk.net.model.BaseData;

public class TWOrder extends BaseData {
    private Data data;
    private String extension;

    public Data getData() {
        return data;
    }

    public String getExtension() {
        return extension;
    }

    public static class Data {
        private String orderID;

        public String getOrderID() {
            return orderID;
        }
    }
}
