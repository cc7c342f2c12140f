package com.eltator.gamesdk.net.model;

/**
 * Quick-registration reply carrying the new account's uid, name, password and session id. The
 * password and session id have getters but no setters.
 */
public class FastRegResult extends BaseData {
    private String uid;
    private String uname;
    private String pwd;
    private String sessionid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSessionid() {
        return sessionid;
    }
}
