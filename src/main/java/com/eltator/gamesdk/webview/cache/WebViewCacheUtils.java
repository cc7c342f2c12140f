package com.eltator.gamesdk.webview.cache;

import android.content.Context;

import java.io.File;

/**
 * H5 游戏资源缓存目录
 */
public class WebViewCacheUtils {

    private static File sCacheDir;

    public static void init(Context context) {
        sCacheDir = new File(context.getCacheDir(), "h5cache");
        sCacheDir.mkdirs();
    }
}
