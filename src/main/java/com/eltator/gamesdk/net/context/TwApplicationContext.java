/*
 * Eagerly created process-wide singleton exposing a mutable public UDID field.
 */
package com.eltator.gamesdk.net.context;

public class TwApplicationContext {

    private static final TwApplicationContext sContext = new TwApplicationContext();
    // 设备唯一标识
    public String UDID;

    public static TwApplicationContext shareContext() {
        return sContext;
    }
}
