/*
 * One model for two replies: the gift_list request reads data as Gift id and name pairs, and the
 * gift_code request reads code.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * 礼包列表, 或领取到的礼包码
 */
public class GiftBean extends BaseData {
    private List<Gift> data;
    private String code;

    public List<Gift> getData() {
        return data;
    }

    public String getCode() {
        return code;
    }

    public static class Gift {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
