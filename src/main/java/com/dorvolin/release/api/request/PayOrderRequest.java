/*
 * Payment-order request built by GameApi.pay. It holds the buyer's user id, amount, currency,
 * goods, role details, and the game side's order number and delivery address. These are added to
 * the common parameters so BaseRequest.buildBody sorts, signs and possibly encrypts them with the
 * rest. It uses the payOrder endpoint and returns no extra parameters, so no channel_info is sent.
 */
package com.dorvolin.release.api.request;

import android.content.Context;

import java.util.Map;

public class PayOrderRequest extends BaseRequest {

    /**
     * 用户id
     */
    private String userId;

    /**
     * Amount as an int, passed through unchanged from GameApi.pay. It is a JSON number in the body
     * and its digits in the sign string, e.g. money=600.
     */
    private int money;

    /**
     * 币种
     */
    private String currency;

    /**
     * 服务器id
     */
    private String serverId;

    /**
     * 商品id
     */
    private String goodsId;

    /**
     * 商品名
     */
    private String goodsName;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 角色名
     */
    private String roleName;

    /**
     * 角色等级
     */
    private int roleLevel;

    /**
     * 角色vip等级
     */
    private int vipLevel;

    /**
     * 游戏方订单号
     */
    private String cpTradeNo;

    /**
     * 游戏发货地址
     */
    private String cpSendGoldUrl;

    /**
     * 扩展信息
     */
    private String extInfo;

    /**
     * Every argument is stored as given. When built by GameApi.pay, currency is always "CNY".
     */
    public PayOrderRequest(Context context, String userId, int money, String currency, String serverId, String goodsId, String goodsName, String roleId, String roleName, int roleLevel, int vipLevel, String cpTradeNo, String cpSendGoldUrl, String extInfo) {
        super(context);
        this.userId = userId;
        this.money = money;
        this.currency = currency;
        this.serverId = serverId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.cpTradeNo = cpTradeNo;
        this.cpSendGoldUrl = cpSendGoldUrl;
        this.extInfo = extInfo;
    }

    @Override
    public String getUrlTemplate() {
        return "https://api.sdk.example/api/index/payOrder/package_id/{package_id}";
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }

    @Override
    public Map<String, Object> buildParams() {
        Map<String, Object> map = super.buildParams();
        map.put("user_id", userId);
        map.put("money", money);
        map.put("currency", currency);
        map.put("server_id", serverId);
        map.put("goods_id", goodsId);
        map.put("goods_name", goodsName);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        // roleLevel and vipLevel are ints here, unlike the string levels of the role reports, so
        // they are sent as JSON numbers.
        map.put("role_level", roleLevel);
        map.put("vip_level", vipLevel);
        map.put("cp_trade_no", cpTradeNo);
        map.put("cp_send_gold_url", cpSendGoldUrl);
        // The extension info is sent under extinfo, without an underscore, unlike the other
        // multi-word keys.
        map.put("extinfo", extInfo);
        return map;
    }

    public String getUserId() {
        return userId;
    }

    public int getMoney() {
        return money;
    }

    public String getCurrency() {
        return currency;
    }

    public String getServerId() {
        return serverId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getCpTradeNo() {
        return cpTradeNo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getCpSendGoldUrl() {
        return cpSendGoldUrl;
    }
}
