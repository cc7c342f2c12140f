package com.eltator.mobile.util;

import android.net.Uri;
import android.util.Log;

import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
    /**
     * 形成进入游戏的url
     *
     * @param twUser
     * @return
     */
    public static String getUrl(TwUser twUser) {
        // Only the username is percent-encoded here; every other value is inserted exactly as its
        // getter returns it.
        String urls = "appid="
                + TwBaseInfo.gAppId
                + "&uname="
                + Uri.encode(twUser.getUsername())
                + "&uid="
                + twUser.getUserID()
                + "&sessionid="
                + twUser.getToken()
                + "&version="
                + CommonFunctionUtils.getVersionName(TwBaseInfo.gContext)
                + "&kdVersion=1.6.4&os=android"
                + "&imei="
                + Util.getDeviceParams(TwBaseInfo.gContext)
                + "&devicebrand="
                + SystemUtil.getDeviceBrand()
                + "&system_version="
                + SystemUtil.getSystemVersion()
                + "&mnos="
                + SystemUtil.getNetwordType(TwBaseInfo.gContext)
                + "&agent_id="
                + CommonFunctionUtils.getAgentId(TwBaseInfo.gContext)
                + "&site_id="
                + CommonFunctionUtils.getSiteId(TwBaseInfo.gContext);
        BaseService.INGAME = BaseService.www + "/api/h5/inGame.php?";
        String gameUrl = BaseService.INGAME + urls;
        String model = "";
        // The device model is appended last, after site_id. If encoding failed, model would stay
        // empty and the URL would end with an empty model parameter. UTF-8 is a charset every Java
        // platform must support, so this path is not expected.
        try {
            model = URLEncoder.encode(SystemUtil.getSystemModel(), "utf-8");// 进入游戏 机型编码

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i("h5sdk", "gameUrl编码异常");
        }
        gameUrl += "&model=" + model;
        Log.i("h5sdk", "the gameUrl is " + gameUrl);

        return gameUrl;

    }


}
