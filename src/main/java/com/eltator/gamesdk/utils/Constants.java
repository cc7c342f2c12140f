/*
 * Two global payment flags, unsynchronized and false until some code sets them.
 */
package com.eltator.gamesdk.utils;

public class Constants {
    // 本次支付是否已回调游戏
    public static boolean ISPAYCALLBACK;
    // 支付弹窗是否正在支付
    public static boolean TWPAYDIALOGSHOWING;
}
