/*
 * Lazily created singleton, using double-checked locking on a volatile field. It hands out a fresh
 * PostFormBuilder on every call, optionally preset to the main API or payment base URL.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.service.BaseService;

public class TwHttpUtils {

    private static volatile TwHttpUtils sTwHttpUtils;

    public static TwHttpUtils getInstance() {
        if (sTwHttpUtils == null) {
            synchronized (TwHttpUtils.class) {
                if (sTwHttpUtils == null) {
                    sTwHttpUtils = new TwHttpUtils();
                }
            }
        }
        return sTwHttpUtils;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public PostFormBuilder postBASE_URL() {
        return post().url(BaseService.BASE_URL);
    }

    public PostFormBuilder postBASE_PAY_URL() {
        return post().url(BaseService.BASE_PAY_URL);
    }
}
