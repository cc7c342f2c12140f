/*
 * Carries one read string, set in the constructor and exposed through getRead.
 */
package com.eltator.mobile.eventbus;

/**
 * 公告的红点: read 为 "0" 时重新查询未读公告
 */
public class RedPointShowEvent {
    private String read;

    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        return read;
    }
}
