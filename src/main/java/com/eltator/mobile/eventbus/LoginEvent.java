/*
 * Holds a login result code set once in the constructor, read with getCode and printed as
 * LoginEvent{code=N}.
 */
package com.eltator.mobile.eventbus;

/**
 * 登录结果: 1 成功, 2 失败
 */
public class LoginEvent {
    private int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "LoginEvent{code=" + code + "}";
    }
}
