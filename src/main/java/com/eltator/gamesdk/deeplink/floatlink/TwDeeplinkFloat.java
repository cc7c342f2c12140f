/*
 * Singleton whose hideLinkFloat body is empty, so calling it has no effect.
 */
package com.eltator.gamesdk.deeplink.floatlink;

/**
 * 深度链接的返回悬浮标; 此版本没有入口显示它
 */
public class TwDeeplinkFloat {

    private static final TwDeeplinkFloat sFloat = new TwDeeplinkFloat();

    public static TwDeeplinkFloat getInstance() {
        return sFloat;
    }

    public void hideLinkFloat() {
    }
}
