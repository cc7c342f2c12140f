/*
 * Ensures an h5cache directory exists under the app's cache dir; the mkdirs result is ignored.
 */
package com.eltator.gamesdk.webview.cache;

import android.content.Context;

import java.io.File;

/**
 * H5 游戏资源缓存目录
 */
public class WebViewCacheUtils {

    public static void init(Context context) {
        new File(context.getCacheDir(), "h5cache").mkdirs();
    }
}
