package com.eltator.mobile.activity;

import android.app.Activity;
import android.os.Bundle;

import com.eltator.game.sdk.TWConfig;

/**
 * H5 壳的 Activity 基类: 读取 SDK 配置 (Boom 在 SDK 初始化前就会用到)
 */
public class EltatorH5BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TWConfig.setAppInfo(this);
    }
}
