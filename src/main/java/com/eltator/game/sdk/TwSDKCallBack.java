/*
 * Game-side results for each SDK step: an int code for init, logout and pay, the user with a
 * success flag for login, and a boolean for exit.
 */
package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

/**
 * 游戏实现的回调
 */
public interface TwSDKCallBack {
    void onInitResult(int code);

    void onLoginResult(TwUser user, boolean success);

    void onLogoutResult(int code);

    void onPayResult(int code);

    void onExitResult(boolean exit);
}
