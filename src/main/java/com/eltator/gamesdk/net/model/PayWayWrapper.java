/*
 * Response wrapping a PayWay whose payDo string is read back as-is.
 */
package com.eltator.gamesdk.net.model;

public class PayWayWrapper extends BaseData {
    private PayWay payWay;

    public PayWay getPayWay() {
        return payWay;
    }

    public static class PayWay {
        private String payDo;

        public String getPayDo() {
            return payDo;
        }
    }
}
