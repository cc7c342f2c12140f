/*
 * Process-wide static fields shared by the SDK's services and screens. Nothing here sets them, and
 * each field except gOAId and des starts as null or zero.
 */
package com.eltator.gamesdk.net.status;

import android.content.Context;

import com.eltator.gamesdk.net.model.LoginReturn;

/**
 * SDK 的全局信息
 */
public class TwBaseInfo {
    // 游戏的 Activity
    public static Context gContext;
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static String gOAId = "";
    // 设备环境信息(RSA 加密)
    public static String des = "";
    // 当前登录的账号
    public static LoginReturn gTwLoginReturn;
    // 账号升级状态
    public static int isHaveAccountUpgrade;
}
