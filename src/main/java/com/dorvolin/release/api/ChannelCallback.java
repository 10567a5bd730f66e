package com.dorvolin.release.api;

import com.dorvolin.release.bean.PayResult;

/**
 * Events a channel implementation reports back. onRealNameResult takes a boolean, while
 * ChannelLoginResult and VerifyIdCardInfo carry age as an int.
 */
public interface ChannelCallback {

    /**
     * 切换账号
     */
    void onSwitchAccount();

    /**
     * 登出
     */
    void onLogout();

    /**
     * 登录
     * @param channelLoginResult 渠道登录结果
     */
    void onLoginSuccess(ChannelLoginResult channelLoginResult);

    /**
     * 退出游戏
     */
    void onExit();

    /**
     * 支付
     * @param result 支付结果
     */
    void onPaySuccess(PayResult result);

    /**
     * 角色信息更新
     * @param code 结果码
     */
    void onRoleUpdate(String code);

    /**
     * 错误消息
     * @param msg 错误消息
     */
    void onError(String msg);

    /**
     * 实名认证结果
     * @param verified 认证结果
     */
    void onRealNameResult(boolean verified);

    /**
     * 通用消息通知
     *
     * @param msg 消息
     */
    void onNotice(String msg);

    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginFail(String msg);

    void onPayFail(String msg);

    void onLogout(boolean success);

    void onChannelExit();
}
