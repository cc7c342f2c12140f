/*
 * One-method callback interface; implementers are told once the account has logged out.
 */
package com.eltator.gamesdk.dialog.callback;

public interface LogOutListern {
    // 已注销, 关闭用户中心
    void logOut();
}
