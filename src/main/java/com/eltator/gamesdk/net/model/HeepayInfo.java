package com.eltator.gamesdk.net.model;

/**
 * 汇付宝微信支付信息
 */
public class HeepayInfo extends BaseData {
}
