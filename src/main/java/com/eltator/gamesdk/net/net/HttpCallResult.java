package com.eltator.gamesdk.net.net;

/**
 * Mutable pair of HTTP status code and decoded body text.
 */
public class HttpCallResult {
    public int state;
    public String result;
}
