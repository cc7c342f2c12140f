/*
 * Two callbacks: automatic login when a countdown ends, or switching account.
 */
package com.eltator.gamesdk.dialog.callback;

public interface TwSwiAccountCallBack {
    // 倒计时结束, 自动登录
    void timeOutLogin();

    // 切换账号
    void swiAccount();
}
