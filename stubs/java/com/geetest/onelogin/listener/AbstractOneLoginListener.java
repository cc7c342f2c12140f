/*
 * Stand-in for the Geetest OneLogin SDK (a sign-in service, not served): the listener type, called members only.
 */
package com.geetest.onelogin.listener;

import android.app.Activity;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {

    public abstract void onResult(JSONObject jsonObject);

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onSwitchButtonClick() {
    }

    public void onBackButtonClick() {
    }
}
