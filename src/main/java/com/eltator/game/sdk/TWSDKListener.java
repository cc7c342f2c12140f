/*
 * Receives TWSDK's results on the main thread: a status code with a message, and the user after
 * login.
 */
package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

public interface TWSDKListener {
    void onResult(int code, String msg);

    void onAuthResult(TwUser user);
}
