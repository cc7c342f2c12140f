/*
 * Read-only result that adds a session id to BaseData.
 */
package com.eltator.gamesdk.net.model;

public class CommenHttpResult extends BaseData {
    private String sessionid;

    public String getSessionid() {
        return sessionid;
    }
}
