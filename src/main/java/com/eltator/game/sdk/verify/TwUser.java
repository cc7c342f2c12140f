/*
 * Mutable holder of a login result: a success flag, session id, token, user id and name, plus a
 * sdk-level id, name and extension. TWSDK.onEltatorLoginResult fills the first five. sdkUserID and
 * extension have setters but no getters.
 */
package com.eltator.game.sdk.verify;

public class TwUser {
    /**
     * TWSDK sets this to true for every user it builds from a login result.
     */
    private boolean suc;
    private String sessionid;
    private String token;
    private String userID;
    private String username;
    private String sdkUserID;
    private String sdkUsername;
    private String extension;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
