/*
 * Four callbacks that report initialization start, success, failure and X5 core installation.
 */
package com.eltator.x5webview;

public interface X5InitListener {
    void onInitStart();

    void onInitSuccess();

    void onInitFail();

    void onX5CoreInstalled();
}
