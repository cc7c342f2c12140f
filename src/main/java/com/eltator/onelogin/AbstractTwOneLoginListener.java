/*
 * Each callback has an empty default body, so a subclass overrides only the events it handles. The
 * token callbacks carry a number, process id, token, auth code, or an error code and message.
 */
package com.eltator.onelogin;

/**
 * 一键登录的回调, 由登录流程实现
 */
public abstract class AbstractTwOneLoginListener {

    public void onAuthActivityCreate() {
    }

    public void onPreGetTokenSuccess(String number, boolean needRequestToken) {
    }

    public void onPreGetTokenFail(int code, String errorData) {
    }

    public void onRequestTokenSuccess(String processId, String token, String authCode) {
    }

    public void onRequestTokenFail(int code, String msg) {
    }

    // 切换到账号登录
    public void gotoAccountLogin() {
    }

    // 切换到快速注册
    public void gotoRegister() {
    }

    // 切换到手机号登录
    public void gotoOrderPhoneLogin() {
    }
}
