/*
 * Places payment orders. Each public method posts the same signed form to BASE_PAY_URL, and only
 * the do value differs between them. upload builds the form, signs it with the caller's appKey and
 * the current millisecond time, sends it and returns the raw body. The public methods then turn
 * that body into an order id or a model object. Each call blocks and passes on any exception from
 * the request or the parsing.
 */
package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.net.model.AlipayOrderResult;
import com.eltator.gamesdk.net.model.HeepayInfo;
import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.utils.JsonUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步的支付下单请求, 不能在主线程调用
 */
public class PayService extends BaseService {

    public String alipayUpload(String appId, String appKey, String as1, String as2, String as3, String agentId,
                               String corpsId, String originParams, String siteId) throws Exception {
        String json = upload("alipayUpload", appId, appKey, as1, as2, as3, agentId, corpsId, originParams, siteId);
        // optString yields an empty string when the reply has no orderid, rather than throwing.
        return new JSONObject(json).optString("orderid");
    }

    public AlipayOrderResult UpmpUpload(String appId, String appKey, String as1, String as2, String as3, String agentId,
                                        String corpsId, String originParams, String siteId) throws Exception {
        // JsonUtils.fromJson maps the body onto AlipayOrderResult; the cast relies on fromJson
        // returning the requested class.
        return (AlipayOrderResult) JsonUtils.fromJson(upload("UpmpUpload", appId, appKey, as1, as2, as3, agentId, corpsId, originParams, siteId), AlipayOrderResult.class);
    }

    public AlipayOrderResult wechatUpload(String appId, String appKey, String as1, String as2, String as3, String agentId,
                                          String corpsId, String originParams, String siteId) throws Exception {
        return (AlipayOrderResult) JsonUtils.fromJson(upload("wechatUpload", appId, appKey, as1, as2, as3, agentId, corpsId, originParams, siteId), AlipayOrderResult.class);
    }

    public HeepayInfo heepayWechatUpload(String appId, String appKey, String as1, String as2, String as3, String agentId,
                                         String corpsId, String originParams, String siteId) throws Exception {
        return (HeepayInfo) JsonUtils.fromJson(upload("heepayWechatUpload", appId, appKey, as1, as2, as3, agentId, corpsId, originParams, siteId), HeepayInfo.class);
    }

    private String upload(String doName, String appId, String appKey, String as1, String as2, String as3, String agentId,
                          String corpsId, String originParams, String siteId) throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("do", doName);
        params.put("appid", appId);
        params.put("as1", as1);
        params.put("as2", as2);
        params.put("as3", as3);
        params.put("agent_id", agentId);
        params.put("corps_id", corpsId);
        params.put("origin_params", originParams);
        params.put("placeid", siteId);
        params.put("time", time);
        // The key here comes from the appKey argument, not TwBaseInfo.gAppKey. For example, appKey
        // "k" and time "123" are hashed as "k123".
        params.put("sign", MD5.getMD5String(appKey + time));
        HttpCallResult result = request(BASE_PAY_URL, encodeForm(params), "application/x-www-form-urlencoded");
        // transformsException sees the result before the body is handed back, so its handling of
        // upstream failures runs before any caller parses the body.
        transformsException(result);
        return result.result;
    }
}
