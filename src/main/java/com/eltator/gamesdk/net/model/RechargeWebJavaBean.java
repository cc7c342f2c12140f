/*
 * Carries a payment page URL on top of BaseData, and toString turns the object into JSON through a
 * new Gson.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.Gson;

public class RechargeWebJavaBean extends BaseData {
    private String pay_url;

    public String getPay_url() {
        return pay_url;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
