/*
 * Carries one order string on top of BaseData, and toString turns the object into JSON through a
 * new Gson.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.Gson;

public class PayOrderParam extends BaseData {
    private String orderString;

    public String getOrderString() {
        return orderString;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
