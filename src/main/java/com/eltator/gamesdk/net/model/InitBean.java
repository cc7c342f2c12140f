/*
 * Holds the init configuration the server returns: int switches for password checking, the
 * verification center, hiding registration, one-step login status, the agreement switch and the
 * network verification switch, plus the agreement texts in TreatySwitchDetail. obj rebuilds an
 * instance from the JSON cached under the INITLOGINDATA preference key, and toString serializes
 * the instance back to JSON with Gson.
 */
package com.eltator.gamesdk.net.model;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.google.gson.Gson;

public class InitBean extends BaseData {


    @Override
    public String toString() {
        // Gson writes every non-transient field, including the nested TreatySwitchDetail, so the
        // output has the same shape that obj parses.
        return new Gson().toJson(this);
    }

    /**
     * 取缓存初始化的数据
     */
    public static InitBean obj(Context context) {
        // Returns null when nothing is cached yet (key missing or an empty string), so callers
        // must check the result before use.
        String data = (String) SPUtils.get(context, "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(data)) {
            return (InitBean) JsonUtils.fromJson(data, InitBean.class);
        }
        return null;
    }

    /**
     * 密码是否加密
     */
    private int passportCheck=0;
    private String passportCheckStr;

    public String getPassportCheckStr() {
        return passportCheckStr;
    }

    public void setPassportCheckStr(String passportCheckStr) {
        this.passportCheckStr = passportCheckStr;
    }

    public int getPassportCheck() {
        return passportCheck;
    }

    public void setPassportCheck(int passportCheck) {
        this.passportCheck = passportCheck;
    }

    /**
     * 是否显示认证中心
     */
    private int check;

    /**
     * Like the other int switches, this stays 0 when the JSON omits it.
     */
    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    //是否隐藏注册信息
    private int regHidden;

    public int getRegHidden() {
        return regHidden;
    }

    public void setRegHidden(int regHidden) {
        this.regHidden = regHidden;
    }

    // 一证通登录状态
    private int onceLoginStatus;

    public int getOnceLoginStatus() {
        return onceLoginStatus;
    }

    public void setOnceLoginStatus(int onceLoginStatus) {
        this.onceLoginStatus = onceLoginStatus;
    }

    // 隐私协议和用户协议开关
    private int treatySwitch;

    public int getTreatySwitch() {
        return treatySwitch;
    }

    public void setTreatySwitch(int treatySwitch) {
        this.treatySwitch = treatySwitch;
    }

    // 隐私协议和用户开关文案信息
    private TreatySwitchDetail treatySwitchDetail;

    public TreatySwitchDetail getTreatySwitchDetail() {
        return treatySwitchDetail;
    }

    public void setTreatySwitchDetail(TreatySwitchDetail treatySwitchDetail) {
        this.treatySwitchDetail = treatySwitchDetail;
    }
    /**
     * Non-static inner class, so each instance belongs to an InitBean; its getters turn a missing
     * text into an empty string, so callers can display the values without a null check.
     */
    public class TreatySwitchDetail{
        private String gametitle;
        private String gametext;
        private String gametextment;
        private String gameage;

        public String getGametitle() {
            return gametitle==null?"":gametitle;
        }

        public void setGametitle(String gametitle) {
            this.gametitle = gametitle;
        }

        public String getGametext() {
            return gametext==null?"":gametext;
        }

        public void setGametext(String gametext) {
            this.gametext = gametext;
        }

        public String getGametextment() {
            return gametextment==null?"":gametextment;
        }

        public void setGametextment(String gametextment) {
            this.gametextment = gametextment;
        }

        public String getGameage() {
            return gameage==null?"":gameage;
        }

        public void setGameage(String gameage) {
            this.gameage = gameage;
        }
    }

    // 游戏盾网络认证开关
    private int yinHidden;
    public int getYinHidden() {
        return yinHidden;
    }

    public void setYinHidden(int yinHidden) {
        this.yinHidden = yinHidden;
    }


}
