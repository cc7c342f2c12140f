package com.eltator.gamesdk.net.model;

import com.eltator.gson.Gson;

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
