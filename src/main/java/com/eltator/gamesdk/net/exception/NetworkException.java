/*
 * Checked exception whose only content is the message passed on to Exception.
 */
package com.eltator.gamesdk.net.exception;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
