/*
 * Base of a fluent HTTP request builder. Its fields hold the target url, headers, parameters, a
 * tag and the dialog and error display flags. The abstract setters fill these fields and return
 * the builder for chaining, and build turns the collected state into a RequestCall. initParams
 * fills params with the fields shared by requests that use it: a time-based sign, app and channel
 * ids, device, app and signature details, and the current user's session.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.GetSingInfoUtils;
import com.eltator.gamesdk.utils.MobileInfoUtil;
import com.eltator.gamesdk.utils.SystemUtil;

import java.util.IdentityHashMap;
import java.util.Map;

public abstract class TwHttpRequestBuilder {

    // =======================================================
    //                         protected
    // =======================================================
    //===内容需要===
    //请求相关
    protected Object tag;
    //请求连接
    protected String url;
    //请求头
    protected Map<String, String> headers;
    //请求参数
    protected Map<String, String> params;
    protected String mParameters;
    protected ParamsBean paramsBean;
    //是否显示进度条
    protected Activity mActivity;
    /**
     * The progress dialog is off and error messages are on unless the matching setter changes
     * them; mActivity holds the Activity those setters receive.
     */
    protected boolean isShowprogressDia = false;
    //是否显示错误信息
    protected boolean isShowErrorMsg = true;
    //进度条文字
    protected String diaMsg = "加载中...";

    //===发起网络请求===
    public abstract RequestCall build();

    //===完善请求===
    //设置标记
    public abstract TwHttpRequestBuilder tag(Object tag);

    //设置连接
    public abstract TwHttpRequestBuilder url(String url);

    //设置请求的do字段
    public abstract TwHttpRequestBuilder addDo(String classAndDo);

    //自定义头
    public abstract TwHttpRequestBuilder headers(Map<String, String> headers);

    public abstract TwHttpRequestBuilder addHeader(String key, String val);

    //自定义参数
    public abstract TwHttpRequestBuilder params(Map<String, String> params);

    //添加参数集合
    public abstract TwHttpRequestBuilder addMapParams(Map<String, String> finalMapParams);

    //添加单个参数
    public abstract TwHttpRequestBuilder addParams(String key, String val);

    //自定义进度条
    public abstract TwHttpRequestBuilder isShowprogressDia(boolean isShowprogressDia, Activity activity);

    //自定义进度条
    public abstract TwHttpRequestBuilder isShowprogressDia(boolean isShowprogressDia, Activity activity, String msg);

    //是否显示错误信息
    public abstract TwHttpRequestBuilder isShowErrorMsg(boolean isShowErrorMsg, Activity activity);

    //===覆盖部分默认配置===
    //覆盖time字段
    public abstract TwHttpRequestBuilder overWriteTime(String time);

    //覆盖sign字段
    public abstract TwHttpRequestBuilder overWriteSign(String sign);

    /**
     * Must run before any request-specific parameters are added, because it assigns a fresh map to
     * params and drops whatever was there.
     */
    protected void initParams() {
        long time = System.currentTimeMillis();
        // sign is the MD5 of the app key followed by the millisecond time, and the same time
        // string is sent as time so the value can be recomputed; for time 1000 it hashes gAppKey +
        // "1000".
        String signTime = MD5.getMD5String(TwBaseInfo.gAppKey + time);
        // Falls back to the SDK's Application when TwBaseInfo.gContext is unset; if both are null,
        // packageName stays empty and a null context is passed to the helpers below.
        Context context = TwBaseInfo.gContext;
        if (context == null) {
            context = TWSDK.getInstance().getApplication();
        }
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }
        // IdentityHashMap compares keys by reference: the string literals below are interned, so
        // putting the same literal again replaces its value, but a key built at run time with
        // equal text adds a second entry.
        params = new IdentityHashMap<>();
        //平台id
        params.put("placeid", CommonFunctionUtils.getSiteId(context));
        params.put("agent_id", CommonFunctionUtils.getAgentId(context));
        params.put("sign", signTime);
        params.put("time", time + "");
        params.put("appid", TwBaseInfo.gAppId);
        params.put("os", "android");
        params.put("devicebrand", SystemUtil.getDeviceBrand());
        params.put("model", SystemUtil.getSystemModel());
        params.put("systemversion", SystemUtil.getSystemVersion());
        params.put("mnos", SystemUtil.getNetwordType(context) + "");
        params.put("mtype", TwBaseInfo.gChannelId);
        params.put("uuid", Util.getDeviceParams(context));
        params.put("oaid", TwBaseInfo.gOAId);

        params.put("version", CommonFunctionUtils.getVersionName(context));
        params.put("sdkversion", "1.6.4");
        params.put("sdkVersionCode", "164");
        params.put("appVersion", CommonFunctionUtils.getVersion(context));
        params.put("appVersionCode", String.valueOf(CommonFunctionUtils.getVersionCode(context)));

        params.put("des_data", TwBaseInfo.des);

        String sessionid = "";
        // user_id and user_name are sent only when the user has a non-empty session id.
        if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getSessionid())) {
            sessionid = TWSDK.getInstance().getUser().getSessionid();
            params.put("user_id", TWSDK.getInstance().getUser().getUserID() + "");
            params.put("user_name", TWSDK.getInstance().getUser().getUsername());
        }
        // With no session id, a non-empty token is used instead; without either, sessionid and
        // phpsessid are sent as empty strings.
        if (TextUtils.isEmpty(sessionid) && TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())) {
            sessionid = TWSDK.getInstance().getUser().getToken();
        }
        // Both keys carry the same value.
        params.put("sessionid", sessionid);
        params.put("phpsessid", sessionid);
        params.put("packageName", packageName);
        //应用签名md5
        params.put("signatureMD5", GetSingInfoUtils.signatureMD5(context));
        params.put("signatureSHA1", GetSingInfoUtils.signatureSHA1(context));
        params.put("signatureSHA256", GetSingInfoUtils.signatureSHA256(context));
        //内存总共大小
        params.put("memory", MobileInfoUtil.getRamTotalMemory());
        //内存剩余大小
        params.put("remain_memory", MobileInfoUtil.getRamAvailableMemory(context));
        //CPU名称
        params.put("cpu_name", MobileInfoUtil.getCpuHardWare());
        //CPU 最大频率
        params.put("cpu_max_frequency", MobileInfoUtil.getCpuMaxFrep());
        //CPU 核心数
        params.put("cpu_count", MobileInfoUtil.getCpuCores() + "");

        //磁盘总共大小
        params.put("disk_size", MobileInfoUtil.getRomTotalMemory());
        //磁盘剩余大小
        params.put("remain_disk_size", MobileInfoUtil.getRomAvailableMemory());
        //分辨率
        params.put("resolution", MobileInfoUtil.getScreenResolution(context));
    }
}
