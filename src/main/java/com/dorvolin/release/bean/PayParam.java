/*
 * Describes a purchase for the payment flow: product, price and count, the buying role and server,
 * the game's own order id and delivery address, plus an extension string. Each setter returns
 * this, so a request can be built in one chain, e.g. new
 * PayParam().setProductId("p1").setPrice(600).setCount(2). Nothing is validated or derived: with
 * those values getPrice still returns 600, since no total is computed from price and count.
 */
package com.dorvolin.release.bean;

import java.io.Serializable;

public class PayParam implements Serializable {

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
     * 商品价格
     */
    private int price;

    /**
     * 商品数量
     */
    private int count = 1;

    /**
     * 服务器名称
     */
    private String serverName;

    /**
     * 服务器 id
     */
    private String serverId;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 角色等级
     */
    private int roleLevel;

    /**
     * 子等级
     */
    private int roleOtherLevel;

    /**
     * vip 等级
     */
    private int vipLevel;

    /**
     * cp 订单
     */
    private String cpOrderId;

    /**
     * cp 发货地址
     */
    private String cpSendGoldUrl;

    /**
     * 拓展字段
     */
    private String extend;

    /**
     * 游戏币数量，默认是 1
     */
    private int gameCoinCount = 1;

    /**
     * Starts at 1 rather than 0, so a caller that never sets it still describes a single item.
     */
    public int getCount() {
        return count;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpSendGoldUrl() {
        return cpSendGoldUrl;
    }

    public String getExtend() {
        return extend;
    }

    /**
     * Also defaults to 1; a chain that skips setGameCoinCount reports one coin, not zero.
     */
    public int getGameCoinCount() {
        return gameCoinCount;
    }

    /**
     * An int with no unit conversion or range check; unset it reads 0, and negative values pass
     * through unchanged.
     */
    public int getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Like roleLevel and vipLevel, this defaults to 0 when unset, which cannot be told apart from
     * an explicit 0.
     */
    public int getRoleOtherLevel() {
        return roleOtherLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Accepts any int, including 0 or negatives, and overwrites the default of 1; a caller that
     * needs a positive count has to check it before calling.
     */
    public PayParam setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * cpOrderId and cpSendGoldUrl are stored verbatim, with no format check here.
     */
    public PayParam setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public PayParam setCpSendGoldUrl(String cpSendGoldUrl) {
        this.cpSendGoldUrl = cpSendGoldUrl;
        return this;
    }

    public PayParam setExtend(String extend) {
        this.extend = extend;
        return this;
    }

    public PayParam setGameCoinCount(int gameCoinCount) {
        this.gameCoinCount = gameCoinCount;
        return this;
    }

    public PayParam setPrice(int price) {
        this.price = price;
        return this;
    }

    public PayParam setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public PayParam setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PayParam setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public PayParam setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public PayParam setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public PayParam setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public PayParam setRoleOtherLevel(int roleOtherLevel) {
        this.roleOtherLevel = roleOtherLevel;
        return this;
    }

    public PayParam setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public PayParam setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public PayParam setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    /**
     * Lists all sixteen fields in declaration order; string fields are quoted, so an unset
     * cpOrderId prints as cpOrderId='null'.
     */
    @Override
    public String toString() {
        return "PayParam{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", price=" + price +
                ", count=" + count +
                ", serverName='" + serverName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", roleOtherLevel=" + roleOtherLevel +
                ", vipLevel=" + vipLevel +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpSendGoldUrl='" + cpSendGoldUrl + '\'' +
                ", extend='" + extend + '\'' +
                ", gameCoinCount=" + gameCoinCount +
                '}';
    }
}
