/*
 * Stand-in for the Geetest OneLogin SDK (a sign-in service, not served): a custom view on the auth page.
 */
package com.geetest.onelogin.config;

import android.view.View;

public class AuthRegisterViewConfig {

    private View mView;

    public View getView() {
        return mView;
    }

    public static class Builder {
        private final AuthRegisterViewConfig mConfig = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            mConfig.mView = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return mConfig;
        }
    }
}
