/*
 * Holds an order's discount info: whether there is a discount as an int, its label, and the amount
 * after discount as a string; it has getters only.
 */
package com.eltator.game.sdk.order;

/**
 * 订单扩展信息: 折扣
 */
public class ExtensionBean {
    private int has_discount;
    private String discount_label;
    private String after_discount_money;

    public int getHas_discount() {
        return has_discount;
    }

    public String getDiscount_label() {
        return discount_label;
    }

    public String getAfter_discount_money() {
        return after_discount_money;
    }
}
