/*
 * Keeps the base host of each service line in mutable static fields, together with the endpoint
 * URLs derived from them, and moves them all to a backup host set when the primary cannot be
 * resolved. initBackupDomain resets stored preference state, then initVerifyUrl posts to a
 * verification endpoint. On success the returned domain lists are merged into a cache in SPUtils;
 * on a host-resolution error initBackupDomainUrl picks the next cached entry, rewrites every host
 * and calls initApi, and the probe is retried until the entries run out. setHost instead points
 * all lines at one host, and transformsException maps HTTP status codes to exceptions.
 */
package com.eltator.gamesdk.net.service;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.net.exception.NetworkException;
import com.eltator.gamesdk.net.exception.TimeoutException;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BackupDomainBean;
import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

/**
 * The host and URL fields are public statics, so any code that reads them after a domain switch
 * sees the new hosts.
 */
public class BaseService extends HttpUtility {

    // 各个业务线域名
    public static volatile String API_SDK_ELTATOR = "https://apisdk.gamesdk.example";
    public static volatile String KEY = "<KEY_PART_1>#%s#<KEY_PART_2>";
    public static volatile String api = "https://apisdk.gamesdk.example";
    public static volatile String pay = "https://pay.gamesdk.example";
    public static volatile String toutiao = "https://gdtapi.gamesdk.example";
    public static volatile String www = "https://www.gamesdk.example";
    public static volatile String PAYAPI = "https://payapi.gamesdk.example";
    public static String MSDK = "https://msdk.gamesdk.example";
    /**
     * Private, so it only changes through setHost or a backup domain switch; HEART, EVENT_TRACE
     * and SIMULATOR are built from it.
     */
    private static String USER_LOG = "https://log.gamesdk.example";


    // 用户注册登录
    public static volatile String DATAS_URL = BaseService.www + "/api/mobile/sdk_passport.php";
    // 用户页面
    public static volatile String BASE_URL = BaseService.www + "/api/h5/sdk.php";
    /**
     * These endpoint URLs are computed once at class load from the default hosts; after a host
     * change only initApi recomputes them, so an endpoint added here must also be added there or
     * it keeps the old host.
     */
    public static volatile String INGAME = BaseService.www + "/api/h5/inGame.php?";
    // 支付相关
    public static volatile String BASE_PAY_URL = BaseService.pay + "/api/h5/sdk.php";
    public static volatile String ORDER_URL = BaseService.pay + "/api/h5/sdk_getOrderId.php";
    public static volatile String BASE_DATAUP_URL = BaseService.api + "/user/getUserInfo/";
    public static volatile String BASE_PLATFORMSTATE = BaseService.api + "/state.php";
    public static volatile String PAY_WFT_WAY = BaseService.api + "/p_change.php";
    public static volatile String LOG_URL = BaseService.api + "/log/sdklog.php";
    public static volatile String SDKERRORLOG_URL = BaseService.api + "/log/sdkErrorLog.php";
    public static volatile String SY_TOUTIAO_GET_ORDER = BaseService.toutiao + "/api/sy_toutiao_get_order.php";
    //    游戏上报角色相关信息
    public static volatile String SUBMIT_DATA = BaseService.API_SDK_ELTATOR + "/user/getUserInfo/index.php";
    public static volatile String TOUTIAO_UP_DATE = BaseService.toutiao + "/api/sdk_up_data.php";
    //    订单查询
    public static volatile String ORDER_RESULT_CHECK = BaseService.PAYAPI + "/api/pay_query.php";
    //    日志
    public static String HEART = USER_LOG + "/sdk/heart";
    public static String EVENT_TRACE = USER_LOG + "/sdk/event_trace";
    public static String SIMULATOR = USER_LOG + "/sdk/simulator";
    public static String ANDROID_LOG = MSDK + "/androidLog.php";
    /**
     * When the stored code differs from this value, initBackupDomain drops the cached domain list
     * and stores this code, so changing it makes clients rebuild the list from backupDomainData.
     */
    private static final int BACKUPDOMAINCODE = 2;// 备用域名数据版本

    /**
     * Status 200 passes; 408 becomes a TimeoutException, and any other status becomes a
     * NetworkException carrying the status and the body.
     */
    protected void transformsException(HttpCallResult callResult) throws Exception {
        if (callResult.state != 200) {
            if (callResult.state == 408) {
                throw new TimeoutException();
            }
            throw new NetworkException("服务器异常::" + callResult.state + "|result:" + callResult.result);
        }
    }

    /**
     * Built-in list with one backup host set; it seeds the BACKUPDOMAIN cache when nothing is
     * cached and is parsed into the same BackupDomainBean shape as server replies.
     */
    static String backupDomainData = " {\n" +
            "    \"ret\": 1,\n" +
            "    \"msg\": \"成功\",\n" +
            "    \"lists\": [\n" +
            "        {\n" +
            "            \"apisdk\": \"https://apisdk.backupsdk.example\",\n" +
            "            \"pay\": \"https://psdk.backupsdk.example\",\n" +
            "            \"gdtapi\": \"https://gdtapi.backupsdk.example\",\n" +
            "            \"www\": \"https://wsdk.backupsdk.example\",\n" +
            "            \"msdk\": \"https://msdk.backupsdk.example\",\n" +
            "            \"api_sdk\": \"https://apisdk.backupsdk.example\",\n" +
            "            \"payapi\": \"https://psdk.backupsdk.example\",\n" +
            "            \"userlg\": \"http://log.backupsdk.example\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    public BaseService() {
    }

    /**
     * Built from the current www, so after a switch to a backup host it points at that host.
     */
    public static String getBackupDomain() {
        return www + "/api/backup_domain.php";
    }

    public static void initBackupDomain(Activity activity, BackupDomainCallBack backupDomainCallBack) {
        // BACKUPDOMAINNUM counts failed probes of the primary host; while it is under 10 the
        // remembered backup URL is dropped so initVerifyUrl probes the primary, and from 10 on the
        // stored backup host is probed directly.
        int num = (int) SPUtils.get(activity, SPUtils.BACKUPDOMAINNUM, 0);
        if (num < 10) { // 主域名失败不足10次时，仍先请求主域名
            SPUtils.remove(activity, "BACKUPDOMAINURL");
        }

        int code = (int) SPUtils.get(activity, "backupdoMaincode", 0);
        if (code != BACKUPDOMAINCODE) {   // 验证备用数据是否更新
            SPUtils.remove(activity, "BACKUPDOMAIN");
            SPUtils.put(activity, "backupdoMaincode", BACKUPDOMAINCODE);
        }

        initVerifyUrl(activity, backupDomainCallBack);
    }

    /**
     * Set by initBackupDomainUrl: true when the chosen index was inside the cached list, false
     * when the index wrapped to 0 or parsing failed; onError keeps probing only while it is true.
     */
    private static boolean isBackupDomain ;

    // 验证
    private static void initVerifyUrl(Activity activity, BackupDomainCallBack backupDomainCallBack) {
        String verifyUrl = getBackupDomain();
        String backupDomain = (String) SPUtils.get(activity, "BACKUPDOMAINURL", "");
        if(!TextUtils.isEmpty(backupDomain)){
            verifyUrl = backupDomain + "/api/backup_domain.php";
        }
        // Captured by the callbacks to tell whether this probe went to the primary host.
        String finalUrl = verifyUrl;

        TwHttpUtils.getInstance()
                .post()
                .url(finalUrl)
                .addDo("login")
                .addParams("json", "1")
                .build()
                .execute(new CallBackAdapter<BackupDomainBean>(BackupDomainBean.class) {
                    @Override
                    protected void onNext(BackupDomainBean backupDomainBean) {
                        // Server entries are merged into the cached list, or into the built-in one
                        // when nothing is cached; an entry is skipped when the list already
                        // contains an equal one, so repeated successes do not grow it.
                        String dataStr = (String) SPUtils.get(activity, "BACKUPDOMAIN", "");
                        if(TextUtils.isEmpty(dataStr)){
                            dataStr = backupDomainData;
                        }

                        if (backupDomainBean.getLists() != null && backupDomainBean.getLists().size() > 0) {
                            BackupDomainBean backupDomainBeanCache = (BackupDomainBean) JsonUtils.fromJson(dataStr, BackupDomainBean.class);
                            for (int i = 0; i < backupDomainBean.getLists().size(); i++) {
                                if (!backupDomainBeanCache.getLists().contains(backupDomainBean.getLists().get(i))) {
                                    backupDomainBeanCache.getLists().add(backupDomainBean.getLists().get(i));
                                }
                            }
                            SPUtils.put(activity, "BACKUPDOMAIN", JsonUtils.toJson(backupDomainBeanCache));
                        }
                        // When a backup host is remembered, the hosts are set again from the
                        // cached entry at the stored index, because the static fields return to
                        // their defaults in each new process.
                        String dataUrl = (String) SPUtils.get(activity, "BACKUPDOMAINURL", "");
                        if(!TextUtils.isEmpty(dataUrl)){
                            initBackupDomainUrl(activity);
                        }
                        if (backupDomainCallBack != null) {
                            backupDomainCallBack.initBackupDomainSucc(backupDomainBean);
                        }
                        // Only a successful probe of the primary host resets the failure count.
                        if(finalUrl.contains("https://www.gamesdk.example")){
                            SPUtils.put(activity, SPUtils.BACKUPDOMAINNUM, 0);
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // By grouping, this branch runs for a message containing both
                        // host-resolution phrases, or for error code 0 whatever the message; other
                        // errors go straight to initBackupDomainError.
                        if (!TextUtils.isEmpty(errorMsg) && (errorMsg.contains("Unable to resolve host") && errorMsg.contains("No address associated with hostname")) || errorCode==0) {
                            Log.i("gamesdk", errorMsg +"--------"+errorCode);
                            String dataUrl = (String) SPUtils.get(activity, "BACKUPDOMAINURL", "");
                            // On the first failure with no backup host remembered, the cache is
                            // seeded if empty and the index starts at entry 0; later failures
                            // advance the stored index by one.
                            if (TextUtils.isEmpty(dataUrl)) {
                                String dataStr = (String) SPUtils.get(activity, "BACKUPDOMAIN", "");
                                if(TextUtils.isEmpty(dataStr)) {
                                    SPUtils.put(activity, "BACKUPDOMAIN", backupDomainData);
                                }
                                SPUtils.put(activity, "BACKUPDOMAININDEX", 0);  // 从第一组备用域名开始
                            } else {
                                int index = (int) SPUtils.get(activity, "BACKUPDOMAININDEX", 0);
                                SPUtils.put(activity, "BACKUPDOMAININDEX", index + 1);
                            }
                            // With two cached entries: the first failure selects entry 0 and
                            // probes it; its failure selects entry 1; the next makes the index 2,
                            // which is out of range, so initBackupDomainUrl resets it to 0,
                            // applies entry 0 and clears isBackupDomain, and the error is reported
                            // instead of probing again.
                            initBackupDomainUrl(activity);
                            if(isBackupDomain){
                                initVerifyUrl(activity, backupDomainCallBack);
                            }else {
                                if (backupDomainCallBack != null) {
                                    backupDomainCallBack.initBackupDomainError(errorCode, errorMsg);
                                }
                            }
                        } else if (backupDomainCallBack != null) {
                            backupDomainCallBack.initBackupDomainError(errorCode, errorMsg);
                        }

                        // The counter read by initBackupDomain grows only for failed probes of the
                        // primary host, whatever the error code.
                        if(finalUrl.contains("https://www.gamesdk.example")){
                            int num = (int) SPUtils.get(activity, SPUtils.BACKUPDOMAINNUM, 0);
                            SPUtils.put(activity, SPUtils.BACKUPDOMAINNUM, num + 1);
                        }
                    }

                });
    }

    /**
     * Reads the cached list and the stored index; an index past the end wraps to 0 and still
     * applies entry 0. All eight hosts come from one entry, www is remembered as BACKUPDOMAINURL
     * so the next probe goes to it, and initApi refreshes the derived URLs. With a missing or
     * empty list nothing changes and isBackupDomain keeps its previous value; an exception clears
     * it.
     */
    private static void initBackupDomainUrl(Activity activity) {
        try {
            BackupDomainBean backupDomainBeanCache = (BackupDomainBean) JsonUtils.fromJson((String) SPUtils.get(activity, "BACKUPDOMAIN", ""), BackupDomainBean.class);
            int index = (int) SPUtils.get(activity, "BACKUPDOMAININDEX", 0);
            if (backupDomainBeanCache != null && backupDomainBeanCache.getLists() != null && backupDomainBeanCache.getLists().size() > 0) {
                if(index >= backupDomainBeanCache.getLists().size() ){
                    isBackupDomain = false;
                    index = 0;
                    SPUtils.put(activity, "BACKUPDOMAININDEX", index);
                }else {
                    isBackupDomain = true;
                }
                api = backupDomainBeanCache.getLists().get(index).getApisdk();
                pay = backupDomainBeanCache.getLists().get(index).getPay();
                toutiao = backupDomainBeanCache.getLists().get(index).getGdtapi();
                www = backupDomainBeanCache.getLists().get(index).getWww();
                API_SDK_ELTATOR = backupDomainBeanCache.getLists().get(index).getApi_sdk();
                MSDK = backupDomainBeanCache.getLists().get(index).getMsdk();
                PAYAPI = backupDomainBeanCache.getLists().get(index).getPayapi();
                USER_LOG = backupDomainBeanCache.getLists().get(index).getUserlg();
                SPUtils.put(activity, "BACKUPDOMAINURL", www);
                initApi();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isBackupDomain = false;
            com.eltator.gamesdk.log.Log.e("gamesdk", "initBackupDomain::::" + e.getMessage());
        }
    }

    // 所有业务线指向同一个服务器(TWConfig.setHostAddress)
    public static void setHost(String host) {
        // Every host, including the private USER_LOG, gets the same value before the derived URLs
        // are rebuilt.
        API_SDK_ELTATOR = api = pay = toutiao = www = PAYAPI = MSDK = USER_LOG = host;
        initApi();
    }

    /**
     * Must run after any host change; it rebuilds all eighteen derived URLs from the field
     * initializers above using the current hosts.
     */
    private static void initApi() {
        // 用户注册登录
        DATAS_URL = www + "/api/mobile/sdk_passport.php";
        // 用户页面
        BASE_URL = www + "/api/h5/sdk.php";
        INGAME = www + "/api/h5/inGame.php?";
        // 支付相关
        BASE_PAY_URL = pay + "/api/h5/sdk.php";
        ORDER_URL = pay + "/api/h5/sdk_getOrderId.php";
        BASE_DATAUP_URL = api + "/user/getUserInfo/";
        BASE_PLATFORMSTATE = api + "/state.php";
        PAY_WFT_WAY = api + "/p_change.php";
        LOG_URL = api + "/log/sdklog.php";
        SDKERRORLOG_URL = api + "/log/sdkErrorLog.php";
        SY_TOUTIAO_GET_ORDER = toutiao + "/api/sy_toutiao_get_order.php";
        //    游戏上报角色相关信息
        SUBMIT_DATA = API_SDK_ELTATOR + "/user/getUserInfo/index.php";
        TOUTIAO_UP_DATE = toutiao + "/api/sdk_up_data.php";
        //    订单查询
        ORDER_RESULT_CHECK = PAYAPI + "/api/pay_query.php";
        ANDROID_LOG = MSDK + "/androidLog.php";
        HEART = USER_LOG + "/sdk/heart";
        EVENT_TRACE = USER_LOG + "/sdk/event_trace";
        SIMULATOR = USER_LOG + "/sdk/simulator";
    }

    public static String encryptUDID() throws Exception {
        return "";
    }


}
