/*
 * Immutable account name and password pair, set once in the constructor; the login view lists
 * these as saved accounts.
 */
package com.eltator.gamesdk.net.model;

/**
 * 本机保存的登录账号
 */
public class LoginInfo {
    private String uname;
    private String pwd;

    public LoginInfo(String uname, String pwd) {
        this.uname = uname;
        this.pwd = pwd;
    }

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
