/*
 * Stand-in for the repackaged Gson (com.eltator.gson) the SDK was built with: it hands on to the served
 * com.google.code.gson:gson, with only the members the SDK calls.
 */
package com.eltator.gson;

import java.lang.reflect.Type;

public class Gson {

    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return mGson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return mGson.toJson(src);
    }
}
