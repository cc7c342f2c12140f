/*
 * Stand-in for the Geetest OneLogin SDK (a sign-in service, not served): the auth page's look. The stand-in
 * draws no page, so the builder only takes the settings the SDK passes.
 */
package com.geetest.onelogin.config;

public class OneLoginThemeConfig {

    public static class Builder {

        public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y, boolean bottom, boolean webDialog) {
            return this;
        }

        public Builder setAuthBGImgPath(String path) {
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean hidden, boolean transparent) {
            return this;
        }

        public Builder setLogoImgView(String path, int width, int height, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnLayout(String path, int width, int height, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSwitchViewLayout(String path, int width, int height) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX, boolean isUseNormalWebActivity) {
            return this;
        }

        public Builder setPrivacyCheckBox(String unchecked, String checked, boolean isChecked, int width, int height) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        public Builder setPrivacyTextView(String textOne, String textTwo, String textThree, String textFour) {
            return this;
        }

        public Builder setPrivacyClauseText(String nameOne, String urlOne, String nameTwo, String urlTwo, String nameThree, String urlThree) {
            return this;
        }

        /**
         * Every setter here ignores its arguments and build() returns an empty config, whereas the
         * Geetest SDK's builder keeps these settings for the auth page it draws.
         */
        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
