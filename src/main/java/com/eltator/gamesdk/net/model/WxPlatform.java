/*
 * Response carrying one platform string beside the base fields.
 */
package com.eltator.gamesdk.net.model;

public class WxPlatform extends BaseData {
    private String platform;

    public String getPlatform() {
        return platform;
    }
}
