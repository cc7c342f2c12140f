/*
 * Parses the pay-parameter JSON once and throws JSONException if it is invalid. getValueByKey
 * returns an empty string for missing keys, through optString.
 */
package com.eltator.gamesdk.widget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数 JSON
 */
public class TwTransferInfo {

    private final JSONObject mInfo;

    public TwTransferInfo(String json) throws JSONException {
        mInfo = new JSONObject(json);
    }

    public String getValueByKey(String key) {
        return mInfo.optString(key);
    }
}
