/*
 * Stand-in for the Geetest OneLogin SDK (a sign-in service, not served): a custom view on the auth page. The
 * stand-in draws no page, so the builder only takes the settings the SDK passes.
 */
package com.geetest.onelogin.config;

import android.view.View;

public class AuthRegisterViewConfig {

    public static class Builder {
        private final AuthRegisterViewConfig mConfig = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        /**
         * The view and root id are dropped, unlike in the Geetest SDK.
         */
        public AuthRegisterViewConfig build() {
            return mConfig;
        }
    }
}
