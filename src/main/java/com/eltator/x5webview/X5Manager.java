/*
 * One shared instance, reached through getdefault, builds a new X5Init for each activity passed to
 * createX5.
 */
package com.eltator.x5webview;

import android.app.Activity;

public class X5Manager {

    private static final X5Manager sManager = new X5Manager();

    public static X5Manager getdefault() {
        return sManager;
    }

    public X5Init createX5(Activity activity) {
        return new X5Init(activity);
    }
}
