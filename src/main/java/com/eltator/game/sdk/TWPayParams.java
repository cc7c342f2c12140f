/*
 * Holds the payment fields a game passes in and converts them to and from JSON. fromJson fills all
 * seven fields from an object and returns this for chaining. toJson writes the same seven keys and
 * can merge extra top-level entries. Each field has a getter and a setter.
 */
package com.eltator.game.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 游戏传入的支付参数
 */
public class TWPayParams {
    private String orderID;
    private double price;
    private String serverId;
    private String serverName;
    private String roleName;
    private String productDesc;
    private String extension;

    public TWPayParams fromJson(JSONObject json) {
        // optString gives "" for absent keys, so the string fields are never null after fromJson;
        // a missing price falls back to 0.
        orderID = json.optString("orderID");
        price = json.optDouble("price", 0);
        serverId = json.optString("serverId");
        serverName = json.optString("serverName");
        roleName = json.optString("roleName");
        productDesc = json.optString("productDesc");
        extension = json.optString("extension");
        return this;
    }

    public String toJson() {
        // Writes only the seven fixed keys.
        return toJson(null);
    }

    /**
     * @param extra 合并到顶层的附加字段
     */
    public String toJson(Map<String, Object> extra) {
        // A JSONException is caught and printed, and the method still returns whatever had been
        // put so far.
        JSONObject json = new JSONObject();
        try {
            json.put("orderID", orderID);
            json.put("price", price);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("roleName", roleName);
            json.put("productDesc", productDesc);
            json.put("extension", extension);
            // Extra entries are put after the fixed fields, so a colliding key replaces the field
            // value; for example, extra {"price": 6} outputs price 6 whatever this.price holds.
            if (extra != null) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
