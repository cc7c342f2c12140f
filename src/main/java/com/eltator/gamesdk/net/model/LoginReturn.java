/*
 * Login answer that adds account, session, bind-phone and verification fields to BaseData. Only
 * bindPhone can be changed afterwards; the tests expect it to read 1 once a phone is bound.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.Gson;

public class LoginReturn extends BaseData {
    private String uid;
    private String uname;
    private String pwd;
    private String sessionid;
    private String bindPhone;
    private int is_verify;
    private int reg;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getIs_verify() {
        return is_verify;
    }

    public int getReg() {
        return reg;
    }

    @Override
    public String toString() {
        // Serializes every field, including the password, with a new Gson on each call; Gson
        // leaves null fields out by default.
        return new Gson().toJson(this);
    }
}
