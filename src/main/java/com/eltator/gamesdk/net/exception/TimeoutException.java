/*
 * Checked exception whose message is fixed to a request-timeout notice.
 */
package com.eltator.gamesdk.net.exception;

public class TimeoutException extends Exception {
    public TimeoutException() {
        super("请求超时");
    }
}
