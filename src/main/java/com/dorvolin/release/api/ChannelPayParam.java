/*
 * Carries the fields of one channel payment request as a plain mutable Serializable bean: sign,
 * amount, role, server, product and two free-form text fields. Unlike the builder-style beans
 * beside it, every setter here returns void, so values are set one statement at a time and cannot
 * be chained.
 */
package com.dorvolin.release.api;

import java.io.Serializable;

public class ChannelPayParam implements Serializable {

    /**
     * 支付校验串
     */
    private String sign;

    /**
     * 金额
     */
    private int money;

    /**
     * 游戏拓展字段
     */
    private String extension;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 区服id
     */
    private String serverId;

    /**
     * 区服名称
     */
    private String serverName;

    /**
     * 商品 id
     */
    private String productId;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品描述
     */
    private String productDesc;

    /**
     * 额外参数
     */
    private String extraData;

    /**
     * Returns sign exactly as it was set; nothing in this class computes it or checks it against
     * the other fields.
     */
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * money is an int with no unit conversion or range check; if never set it reads as 0, and
     * negative values are kept as given.
     */
    public void setMoney(int money) {
        this.money = money;
    }

    public int getMoney() {
        return money;
    }

    /**
     * extension and extraData are separate free-form strings; this class neither parses nor
     * validates either one.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * Builds a debug string with every field, sign included; string fields are wrapped in single
     * quotes, so an unset one prints as 'null', while money prints bare, for example money=600.
     */
    @Override
    public String toString() {
        return "ChannelPayParam{" +
                "sign='" + sign + '\'' +
                ", money=" + money +
                ", extension='" + extension + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", extraData='" + extraData + '\'' +
                '}';
    }

}
