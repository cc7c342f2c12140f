/*
 * Recharge record list. Each Record has no getters and is shown only through toString; for
 * example, order A1, amount 6 and state paid give "A1  6元  paid".
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * 账号的充值记录
 */
public class PayRecordBean extends BaseData {
    private List<Record> data;

    public List<Record> getData() {
        return data;
    }

    public static class Record {
        private String orderid;
        private String paymoney;
        private String state;

        @Override
        public String toString() {
            return orderid + "  " + paymoney + "元  " + state;
        }
    }
}
