package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * Common response fields: a numeric ret and a msg text. Implementing Serializable lets models go
 * into a Bundle or Intent.
 */
public class BaseData implements Serializable {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
