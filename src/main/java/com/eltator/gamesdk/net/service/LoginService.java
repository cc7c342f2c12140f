/*
 * Reports the player's chosen game server with a signed form POST to SUBMIT_DATA and returns the
 * server's ret code. The call blocks, and the signature needs TwBaseInfo.gAppKey to be set
 * beforehand.
 */
package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginService extends BaseService {

    /**
     * 上报玩家进入的游戏区服, 同步请求, 返回服务器的 ret
     */
    public int uploadGameInfo(String serverId, String appId, String userId) throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("serverid", serverId);
        params.put("appid", appId);
        params.put("uid", userId);
        params.put("time", time);
        // sign is the MD5 hex of gAppKey followed by the same millisecond string sent as time, so
        // both must come from one value.
        params.put("sign", MD5.getMD5String(TwBaseInfo.gAppKey + time));
        HttpCallResult result = request(SUBMIT_DATA, encodeForm(params), "application/x-www-form-urlencoded");
        transformsException(result);
        // optInt gives 0 when the reply has no ret; a body that is not a JSON object makes the
        // JSONObject constructor throw.
        return new JSONObject(result.result).optInt("ret");
    }
}
